package com.qualara.sdk;

import android.net.Uri;

import com.qualara.sdk.display.AdView;

/**
 * Interface implemented by classes that respond to the click commands in
 * the ad display.
 */
public interface AdBridge {
    /**
     * Injects the script for the respective bridge.
     * @param adView The view to inject the script into
     */
    public void injectBridgeScript(final AdView adView);

    /**
     * Calculates the device's default dimensions and sends the information to the ad (Rhythm) or calls the
     * ready function (Ormma)
     * @param adView The view where to get the dimensions from and the view to send the information to
     */
    public void sendDefaultDimensions(final AdView adView);

    /**
     * Tells the bridge that the ad has been created.
     * @param adView The view where the ad was created
     */
    public void onAdCreated(final AdView adView);

    /**
     * Sends the current state of the view to the ad (Rhythm) or calls the change state callback function
     * (Ormma)
     * @param adView The view where to get the state from and the view to send the information to
     */
    public void sendStateChange(final AdView adView);

    /**
     * Called to process a click from the ad adView
     * @param uri The URI that was clicked
     * @param adView The ad adView where the click originated from
     * @param convertedContent The content of the ad
     * @param credoTargetLocationUrl The target location URL
     * @return The result of processing the click to be analyzed
     */
    public CommandResult handleCommand(final Uri uri, final AdView adView,
                                       String convertedContent, String credoTargetLocationUrl);

    /**
     * Determines if the URL needs processing or just can be passed on
     * @param url The URL to check
     * @param adView The view where the URL came from
     * @return True if it can be passed on, false if it needs processing
     */
    public boolean canHandleUrl(String url, AdView adView);

    /**
     * Gets the name of the ready javascript function for this ad type
     * @return The ready function name
     */
    public String getReadyFunctionName();

    /**
     * Bridge types
     */
    public static enum BridgeType {
        /** The rhythm bridge */
        rhythm(ServiceLocator.instance.get(RhythmBridge.class)),
        /** The ormma bridge */
        ormma(ServiceLocator.instance.get(OrmmaBridge.class)),
        /** The legacy rhythm bridge */
        rhythmLegacy(ServiceLocator.instance.get(RhythmLegacyBridge.class));

        /**
         * Bridge instances are fetched from the service locator once, when the enum class
         * initializes, so every use of a type shares that single bridge object.
         */
        private final AdBridge bridge;

        /**
         * Enum constructors are private by language rule; each constant passes in its own bridge
         * at class initialization.
         */
        private BridgeType(AdBridge bridge) {
            this.bridge = bridge;
        }

        /**
         * Gets the bridge represented by this type
         * @return The bridge that this represents
         */
        public final AdBridge getBridge() {
            // Returns the instance captured at initialization; later changes to the locator do not
            // affect it.
            return this.bridge;
        }
    }

}
