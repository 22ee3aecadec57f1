package com.dralatec.traceback;

import android.util.Log;

/**
 * The tracking part's log; debug lines are written only while logDebug is on.
 */
public final class LogUtils {
    public static boolean logDebug = false;
    static final String TAG = "Traceback";

    private LogUtils() {}

    public static void LogDebug(String tag, String message) {
        if (logDebug) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void LogWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void LogError(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void ExtLogError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void ExtLogError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
