// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk;

import android.net.Uri;

import com.qualara.sdk.display.AdView;

/** A plain bridge: it handles no commands and only tells the ad that it is ready. */
public class RhythmBridge implements AdBridge {
    @Override
    public void injectBridgeScript(AdView adView) {
    }

    @Override
    public void sendDefaultDimensions(AdView adView) {
        adView.injectJavascript(getReadyFunctionName() + "();");
    }

    @Override
    public void onAdCreated(AdView adView) {
    }

    @Override
    public void sendStateChange(AdView adView) {
    }

    @Override
    public CommandResult handleCommand(Uri uri, AdView adView, String convertedContent,
            String credoTargetLocationUrl) {
        return null;
    }

    @Override
    public boolean canHandleUrl(String url, AdView adView) {
        return false;
    }

    @Override
    public String getReadyFunctionName() {
        return "RhythmReady";
    }
}
