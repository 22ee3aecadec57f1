package com.galtalin.base.ads.internal;

/**
 * Ad formats; mValue is the server's avType code for each.
 */
public enum AdFormat {
    BANNER(1),
    FULL_SCREEN(2),
    REWARDED_VIDEO(3),
    INTERSTITIAL(4),
    VIDEO(5);

    public int mValue;

    AdFormat(int value) {
        this.mValue = value;
    }
}
