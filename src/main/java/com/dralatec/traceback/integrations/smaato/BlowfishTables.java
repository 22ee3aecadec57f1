package com.dralatec.traceback.integrations.smaato;

/**
 * The S-boxes of BlowfishCipher. Empty in this commit.
 */
final class BlowfishTables {
    static final BlowfishTables INSTANCE = new BlowfishTables();

    final int[][] s = {};
}
