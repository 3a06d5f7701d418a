/*
 * Thin wrapper over android.util.Log that joins a prefix and message with a space under the fixed
 * tag "DEFAULT". Because LOGGING is false, every call does nothing.
 */
package com.minotec.ortobotanicopd.utilities;

import android.util.Log;

public class MareAtLog {
    private static final String TAG = "DEFAULT";
    /**
     * A compile-time constant, so setting it true turns on all four methods at once.
     */
    private static final boolean LOGGING = false;

    public static void d(String pre, String message) {
        if (LOGGING)
            Log.d(TAG, pre + " " + message);
    }

    public static void i(String pre, String message) {
        if(LOGGING)
            Log.i(TAG, pre + " " + message);
    }

    public static void i(String message) {
        if(LOGGING)
            Log.i(TAG, message);
    }

    public static void e(String pre, String message) {
        if (LOGGING)
            Log.e(TAG, pre + " " + message);
    }
}
