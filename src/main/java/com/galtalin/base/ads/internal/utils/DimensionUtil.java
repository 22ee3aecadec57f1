/*
 * Converts pixels to dp by dividing by display density and rounding: 150 px at density 2.0 gives
 * 75.
 */
package com.galtalin.base.ads.internal.utils;

import android.content.Context;

public final class DimensionUtil {
    private DimensionUtil() {}

    public static int pixelsToDp(int pixels, Context context) {
        return Math.round(pixels / context.getResources().getDisplayMetrics().density);
    }
}
