/*
 * Reverses 16 rounds of a TEA-style cipher on a two-char block in place, with every result
 * truncated to 16 bits.
 */
package com.dralatec.traceback.integrations.inmobi;

public final class TeaDecipher {
    public static void decipherBlock(char[] block, char k1, char k2, char k3, char k4) {
        char delta = '\ue370';
        int rounds = 16;
        while (rounds > 0) {
            block[1] -= (block[0] + delta ^ (block[0] << 4) + k3 ^ (block[0] >>> 5) + k4);
            block[0] -= (block[1] + delta ^ (block[1] << 4) + k1 ^ (block[1] >>> 5) + k2);
            delta -= 40503;
            rounds -= 1;
        }
    }
}
