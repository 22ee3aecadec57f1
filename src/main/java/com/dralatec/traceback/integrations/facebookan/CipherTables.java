package com.dralatec.traceback.integrations.facebookan;

/**
 * The S-boxes of BlowfishBlockCipher. Empty in this commit.
 */
final class CipherTables {
    static final CipherTables instance = new CipherTables();

    final int[][] sBoxes = {};
}
