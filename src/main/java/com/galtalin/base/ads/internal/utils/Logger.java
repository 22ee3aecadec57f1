/*
 * A thin wrapper that sends SDK messages to Android's log under one tag; String.valueOf turns a
 * null message into the text "null".
 */
package com.galtalin.base.ads.internal.utils;

import android.util.Log;

/**
 * The SDK's log. Every method accepts a null message.
 */
public final class Logger {
    static final String TAG = "GaltaLin";

    private Logger() {}

    /**
     * log and debug both write at debug level, and error and logError both write at error level.
     */
    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String message, Exception e) {
        Log.d(TAG, String.valueOf(message), e);
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Log.e appends the exception's stack trace to the message.
     */
    public static void logException(String message, Exception e) {
        Log.e(TAG, String.valueOf(message), e);
    }
}
