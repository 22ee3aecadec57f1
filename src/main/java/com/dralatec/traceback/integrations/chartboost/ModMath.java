/*
 * Static integer helpers that step an index back cyclically, split a number into quotient and
 * remainder, and rebuild it.
 */
package com.dralatec.traceback.integrations.chartboost;

public final class ModMath {

    public static int previousIndex(int value, int mod) {
        // Adding mod first keeps 0 from going negative: value 0, mod 4 gives 3.
        return (value + mod - 1) % mod;
    }

    public static int quotient(int dividend, int divisor) {
        return (dividend / divisor);
    }

    public static int remainder(int dividend, int divisor) {
        return dividend % divisor;
    }

    public static int multiplyAdd(int x, int y, int mod) {
        // Undoes quotient and remainder: x 2, y 1, mod 4 gives 9.
        return x*mod + y;
    }

}
