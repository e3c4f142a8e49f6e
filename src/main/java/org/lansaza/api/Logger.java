package org.lansaza.api;

import android.util.Log;

/**
 * All log output goes through one shared tag, so the provider's messages can be filtered together.
 */
public class Logger {
    private static final String TAG = "KustomProvider";

    /**
     * Debug logging
     * @param format Message to log, with String.format format
     * @param params String format parameters
     */
    public static void d(String format, Object... params) {
        // String.format runs before Log.d is called. The message is built even when debug output
        // is filtered out, and a mismatch between format and arguments throws here.
        Log.d(TAG, String.format(format, params));
    }

    /**
     * Error logging
     * @param msg Message to log
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Error logging
     * @param msg message to log
     * @param tr Throwable to log
     */
    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    /**
     * Information logging
     * @param format Message to log, with String.format format
     * @param params String format parameters
     */
    public static void i(String format, Object... params) {
        Log.i(TAG, String.format(format, params));
    }

    /**
     * Verbose logging
     * @param format Message to log, with String.format format
     * @param params String format parameters
     */
    public static void v(String format, Object... params) {
        Log.v(TAG, String.format(format, params));
    }

    /**
     * Warning logging
     * @param msg message to log
     */
    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Warning logging
     * @param msg message to log
     * @param tr Throwable to log
     */
    public static void w(String msg, Throwable tr) {
        Log.w(TAG, msg, tr);
    }
}
