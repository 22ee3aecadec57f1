/*
 * Packs four chars into 32-bit halves l and r, runs 16 Feistel rounds, writes the output back into
 * b and also returns it as {r, l}.
 */
package com.dralatec.traceback.integrations.mopub;

/**
 * Runs one Blowfish block through 16 rounds; the subkeys are reversed for decryption.
 */
public final class BlowfishCipher {
    private static void reverseArray(final int[] a) {
        for (int i = 0; i < a.length / 2; i++) {
            int tmp = a[i];
            a[i] = a[a.length - i - 1];
            a[a.length - i - 1] = tmp;
        }
    }

    public static int[] processBlock(char[] b, final int[] subKeys, boolean encrypting) {
        int l = b[0] << 16;
        l |= (int) b[1];
        int r = b[2] << 16;
        r |= (int) b[3];

        // The reversal is undone before returning, so the caller's array ends unchanged.
        if (!encrypting) reverseArray(subKeys);

        for (int i = 0; i < 16; i ++) {
            int mixed = l ^ subKeys[i];

            BlowfishTables tables = BlowfishTables.instance;
            // Round function: one S-box lookup per byte of mixed, highest byte first, combined by
            // add, XOR, add.
            l = r ^ (tables.sBoxes[0] [mixed >>> 24]
                    + tables.sBoxes[1] [mixed >>> 16 & 0xff]
                    ^ tables.sBoxes[2] [mixed >>> 8 & 0xff])
                    + tables.sBoxes[3] [mixed & 0xff];
            r = mixed;
        }

        r ^= subKeys[17];
        l = l ^ subKeys[16];

        int[] result = {r, l};

        b[0] = (char) (r >>> 16);
        b[1] = (char) r;
        b[2] = (char) (l >>> 16);
        b[3] = (char) l;

        if (!encrypting) reverseArray(subKeys);

        return result;
    }
}
