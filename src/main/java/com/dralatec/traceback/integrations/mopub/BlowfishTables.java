package com.dralatec.traceback.integrations.mopub;

/**
 * The S-boxes of BlowfishCipher. Empty in this commit.
 */
final class BlowfishTables {
    static final BlowfishTables instance = new BlowfishTables();

    final int[][] sBoxes = {};
}
