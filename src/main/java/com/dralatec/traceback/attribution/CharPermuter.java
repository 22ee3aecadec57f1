package com.dralatec.traceback.attribution;

/**
 * A utility class to permute char arrays.
 */
public final class CharPermuter {

    /**
     * Permutes the given array of characters according to the given {@code sequence}.
     * A set bit places the character in the first four slots while they are free,
     * all other characters fill the array from index four on.
     *
     * @param sequence Sequence used for permutation.
     * @param chars Character array to permute.
     * @return The permuted character array.
     */
    public static char[] permute(long sequence, char[] chars) {
        char[] permutedChars = new char[chars.length];

        // Front/back counters for the shuffled indices of array
        int front = 0;
        int back = 4;

        for (int i = 0; i < chars.length; i++) {
            long bitAtPosition = sequence >>> i & 1;        // We'll read the bits of the sequence starting from LSB
            boolean placeInFront = bitAtPosition == 1;      // Place in front OR back according to AND result

            placeInFront = placeInFront && front < 4;
            placeInFront = placeInFront || back >= permutedChars.length;

            if (placeInFront) {
                // Place AND bump front
                permutedChars[front] = chars[i];
                front++;

            } else {
                // Place AND bump back
                permutedChars[back] = chars[i];
                back++;
            }
        }

        return permutedChars;
    }
}
