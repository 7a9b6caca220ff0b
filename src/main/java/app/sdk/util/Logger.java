/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package app.sdk.util;

import android.util.Log;

public class Logger {
    public static final String TAG = "HTSDK";

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
