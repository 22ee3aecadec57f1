/*
 * Undoes 16 rounds of a TEA-style cipher on the two-char block v, in place, using four char key
 * words. Each stored result wraps modulo 65536 because it is narrowed back to char.
 */
package com.dralatec.traceback.integrations.smaato;

public final class TeaDecipher {
    public static void decipherBlock(char[] v, char k0, char k1, char k2, char k3) {
        char y = v[0];
        char z = v[1];
        int n = 16;
        char sum = '\ue370';
        final char delta = 40503;

        while (n-- > 0) {
            z -= y + sum ^ (y << 4) + k2 ^ (y >>> 5) + k3;
            y -= z + sum ^ (z << 4) + k0 ^ (z >>> 5) + k1;
            sum -= delta;
        }

        v[0] = y;
        v[1] = z;
    }
}
