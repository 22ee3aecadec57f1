package com.dralatec.traceback.integrations.chartboost;

public final class BlockMixer {

    /**
     * Advances the two 4-char state blocks for the given position.
     */
    public static void mix(char[] input, char[] output, int index) {
        int i = index % 4;
        int j = (index + 3) % 4;
        int k = (index + 2) % 4;

        char next = (char)((input[i]*32718 + output[k])%65535);
        output[j] = (char)((input[j]*32718 + output[k])/65535);
        input[j] = next;
    }
}
