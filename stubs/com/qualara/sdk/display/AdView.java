// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk.display;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.qualara.sdk.AdParameters;
import com.qualara.sdk.NoAdReason;

/**
 * The Rhythm banner: a WebView that shows a placeholder ad, runs the scripts that a bridge
 * injects, and keeps the state, bounds and expand properties that the ad's commands change.
 */
public class AdView extends WebView {
    public enum ViewState {
        DEFAULT, EXPANDED, HIDDEN
    }

    public static class Bounds {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    public static class ExpandProperties {
        public boolean useBackground;
        public String backgroundColor;
        public float backgroundOpacity = 1;
        public boolean isModal;

        /** Reads the properties that the ORMMA script adds to an expand command. */
        public static ExpandProperties fromUri(Uri uri) {
            ExpandProperties properties = new ExpandProperties();
            properties.useBackground = "true".equals(uri.getQueryParameter("useBackground"));
            properties.backgroundColor = uri.getQueryParameter("backgroundColor");
            if (uri.getQueryParameter("backgroundOpacity") != null) {
                properties.backgroundOpacity = Float.parseFloat(uri.getQueryParameter("backgroundOpacity"));
            }
            properties.isModal = "true".equals(uri.getQueryParameter("isModal"));
            return properties;
        }
    }

    private ViewState state = ViewState.DEFAULT;
    private Bounds bounds;
    private ExpandProperties expandProperties;
    private AdEventListener<AdView> listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdEventListener(AdEventListener<AdView> listener) {
        this.listener = listener;
    }

    /** Fills the request on the main looper when AdParameters has an app id. */
    public void requestNewAd() {
        if (listener != null) {
            listener.onWillRequestAd(this);
        }
        final String appId = AdParameters.getAppId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (appId == null || appId.length() == 0) {
                    if (listener != null) {
                        listener.onNoAdReceived(AdView.this, NoAdReason.NO_APP_ID);
                    }
                    return;
                }
                loadData("<html><body style=\"background:#5E35B1;color:#fff\">Rhythm</body></html>",
                        "text/html", "utf-8");
                if (listener != null) {
                    listener.onAdReceived(AdView.this);
                    listener.onAdReady(AdView.this);
                }
            }
        });
    }

    public void injectJavascript(String script) {
        loadUrl("javascript:" + script);
    }

    public ViewState getState() {
        return state;
    }

    /** A hidden ad is gone from its layout. */
    public void setState(ViewState state) {
        this.state = state;
        setVisibility(state == ViewState.HIDDEN ? GONE : VISIBLE);
    }

    public Bounds getBounds() {
        return bounds;
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    public ExpandProperties getExpandProperties() {
        return expandProperties;
    }

    public void setExpandProperties(ExpandProperties expandProperties) {
        this.expandProperties = expandProperties;
    }

    /** The banner's size in dp. */
    public int getAdWidth() {
        return 320;
    }

    public int getAdHeight() {
        return 50;
    }
}
