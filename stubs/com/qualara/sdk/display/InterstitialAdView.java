// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk.display;

import android.app.Dialog;
import android.content.Context;

import com.qualara.sdk.NoAdReason;

/** A full-screen ad: loads like AdView, and shows it over the screen when asked. */
public class InterstitialAdView {
    private final Context context;
    private String targeting;
    private AdEventListener<InterstitialAdView> listener;
    private AdView ad;

    public InterstitialAdView(Context context) {
        this.context = context;
    }

    public void setTargeting(String targeting) {
        this.targeting = targeting;
    }

    public void setAdEventListener(AdEventListener<InterstitialAdView> listener) {
        this.listener = listener;
    }

    public void requestNewAd() {
        ad = new AdView(context);
        ad.setAdEventListener(new AdEventListener<AdView>() {
            public void onWillRequestAd(AdView view) {
                listener.onWillRequestAd(InterstitialAdView.this);
            }

            public void onAdReceived(AdView view) {
                listener.onAdReceived(InterstitialAdView.this);
            }

            public void onAdReady(AdView view) {
                listener.onAdReady(InterstitialAdView.this);
            }

            public void onNoAdReceived(AdView view, NoAdReason reason) {
                ad = null;
                listener.onNoAdReceived(InterstitialAdView.this, reason);
            }
        });
        ad.requestNewAd();
    }

    /** Shows the loaded ad in a full-screen dialog; without one, nothing shows. */
    public void showAsTakeover() {
        if (ad == null) {
            return;
        }
        Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.show();
    }
}
