// Stand-in for the rest of the Rhythm SDK (an ad service, not rebuilt): the members its bundled pieces call.
package com.qualara.sdk;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Rhythm";

    public static void debug(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(Throwable e, String message) {
        Log.e(TAG, message, e);
    }
}
