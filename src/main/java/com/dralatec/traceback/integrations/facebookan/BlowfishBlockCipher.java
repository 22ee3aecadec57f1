/*
 * Runs one 64-bit block through a 16-round Blowfish-style Feistel network using the caller's
 * 18-entry subkey array P and the shared S-boxes in CipherTables. The result is written back into
 * the four 16-bit chars and also returned as two ints.
 */
package com.dralatec.traceback.integrations.facebookan;

public final class BlowfishBlockCipher {

	private static void reverseArray(int[] array) {
		for (int i = 0; i < array.length / 2; i++) {
			int temp = array[i];
			array[i] = array[array.length - i - 1];
			array[array.length - i - 1] = temp;
		}
	}

	public static int[] processBlock(char[] text, int[] P, boolean encrypt) {
		// Each char carries 16 bits, so chars 0x0001 and 0x0002 pack into xl = 0x00010002.
		int xl = (text[0]<<16) + text[1];
		int xr = (text[2]<<16) + text[3];

		if (!encrypt) {
			reverseArray(P); // Decryption applies the subkeys in reverse order
		}

		for (int i = 0; i < 16; i++) {
			// xor
			int xl_old = xl^P[i];

			// f
			CipherTables tables = CipherTables.instance;
			int fx = (tables.sBoxes[0][(xl_old>>>24)] + tables.sBoxes[1][(xl_old>>>16)&0xFF]) ^
						 	 tables.sBoxes[2][(xl_old>>>8)&0xFF];

			xl = xr^(tables.sBoxes[3][xl_old&0xFF] + fx);
			xr = xl_old;
		}

		xl = xl^P[16];
		xr = xr^P[17];
		int[] results = {xr, xl};

		text[0] = (char) (xr>>>16);
		text[1] = (char) xr;
		text[2] = (char) (xl>>>16);
		text[3] = (char) xl;

		if (!encrypt) {
			reverseArray(P); // Reverse again after use
		}

		return results;
	}

}
