package com.galtalin.base.ads.internal.utils;

import android.util.Log;

/**
 * Log of the network custom events, under the caller's tag.
 */
public final class XMCELog {
    private XMCELog() {}

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
