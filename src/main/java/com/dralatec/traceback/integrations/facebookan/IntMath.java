/*
 * Integer helpers for a grid stored row by row: divide and remainder give row and column,
 * multiplyAdd rebuilds the index.
 */
package com.dralatec.traceback.integrations.facebookan;

public final class IntMath {
    public static int multiplyAdd(int i, int offset, int modulo) {
        return i * modulo + offset;
    }

    public static int remainder(int dividend, int divisor) {
        return dividend % divisor;
    }

    public static int divide(int dividend, int divisor) {
        return dividend / divisor;
    }

    public static int wrapDecrement(int reference, int wrapValue) {
        // Steps back one with wrap-around, e.g. reference 0 with wrapValue 6 gives 5.
        return (reference + wrapValue - 1) % wrapValue;
    }
}
