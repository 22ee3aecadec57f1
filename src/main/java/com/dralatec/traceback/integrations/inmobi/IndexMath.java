/*
 * Integer helpers for grid positions, division parts and a wrap-around step back.
 */
package com.dralatec.traceback.integrations.inmobi;

public final class IndexMath {
    public static int linearIndex(int y, int x, int width) { return y * width + x; }

    public static int quotient(int a, int b) { return a / b; }

    /**
     * Adding total keeps it non-negative: previousIndex(0, 4) = 3.
     */
    public static int previousIndex(int index, int total) { return (index + total - 1) % total; }

    public static int remainder(int a, int b) { return a % b; }
}
