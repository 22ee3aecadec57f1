package com.galtalin.base.ads;

/**
 * The banner sizes an XmAdView can ask for, in dp.
 */
public enum XmBannerType {
    BANNER(320, 50);

    private final int width;
    private final int height;

    XmBannerType(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
