/*
 * Immutable, serializable pair of an ad's width and height.
 */
package com.galtalin.base.ads;

public class XmAdSize implements java.io.Serializable {

    private final int height;
    private final int width;

    public XmAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        // If either dimension is zero, an empty string is returned; otherwise 320 by 50 gives
        // 320X50.
        if (width == 0 || height == 0) {
            return "";
        }
        return width + "X" + height;
    }
}
