package com.galtalin.base.ads.internal.utils;

import android.content.Context;

public final class XMUtil {
    /** The age read from the targeting params when none is set. */
    public static final int NO_AGE_SET = -1;

    private XMUtil() {}

    /** The device identifier that the SDK has stored, or null before one is known. */
    public static String getIdentifier(Context context) {
        return SharedPrefUtil.getDeviceIdentifier(context);
    }
}
