/*
 * Runs one 64-bit block through a Blowfish-style Feistel network. transformBlock packs four 16-bit
 * chars into two 32-bit halves and applies 16 rounds keyed by the subkey array S and the shared
 * S-boxes in BlowfishTables. It writes the result back into the same chars and also returns it.
 * Decryption reuses the same rounds by reversing S in place before the rounds and again after
 * them.
 */
package com.dralatec.traceback.integrations.smaato;

public final class BlowfishCipher {
    /**
     * Reverses the array in place by swapping mirrored pairs. With an odd length the middle entry
     * stays put, so {1,2,3} becomes {3,2,1}.
     */
    private static void reverse(int[] X) {
        int t, n, end;

        for (n = 0; n < X.length / 2; n++) {
            end = X.length - n - 1;
            t = X[n];
            X[n] = X[end];
            X[end] = t;
        }
    }

    public static int[] transformBlock(char[] data, int[] S,
                                       boolean encipher) {
        int left, right, temp, i;

        left = (((int) data[0]) << 16) + data[1];
        right = (((int) data[2]) << 16) + data[3];

        // In case we decrypt, reverse the subkeys
        if (!encipher) {
            reverse(S);
        }

        // Rounds
        for (i = 0; i < 16; i++) {
            left ^= S[i];

            temp = ((BlowfishTables.INSTANCE.s[0][left >>> 24] + BlowfishTables.INSTANCE.s[1][(left >>> 16) & 255]) ^
                    BlowfishTables.INSTANCE.s[2][(left >>> 8) & 255]) + BlowfishTables.INSTANCE.s[3][left & 255];

            temp ^= right;
            right = left;
            left = temp;

        }

        // Swap right and left half
        left = left ^ S[16];
        right = right ^ S[17];

        int[] ret = new int[]{right, left};

        data[0] = (char) (right >>> 16);
        data[1] = (char) right;
        data[2] = (char) (left >>> 16);
        data[3] = (char) left;

        // In case we decrypted, reverse the subkeys back
        if (!encipher) {
            reverse(S);
        }

        return ret;
    }

}
