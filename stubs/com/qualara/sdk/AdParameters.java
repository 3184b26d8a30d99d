// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk;

/** The settings an ad request is made with. */
public final class AdParameters {
    public enum Gender {
        male, female
    }

    private static String appId;
    private static boolean testMode;
    private static Gender gender;

    public static void setAppId(String appId) {
        AdParameters.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setTestMode(boolean testMode) {
        AdParameters.testMode = testMode;
    }

    public static void setGender(Gender gender) {
        AdParameters.gender = gender;
    }

    public static String getVersion() {
        return "version: stand-in";
    }
}
