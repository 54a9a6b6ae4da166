/*
 * Sends debug and error lines to Logcat under the given tag. String.valueOf turns a null message
 * into the text null.
 */
package com.pridalor.nm.util;

import android.util.Log;

/**
 * The app's logging.
 */
public class LogU {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
