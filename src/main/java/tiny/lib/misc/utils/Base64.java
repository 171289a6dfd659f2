/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back. Encoding uses
 * ALPHABET, and decoding uses the reverse DECODE_TABLE built in the static block. Decoding skips
 * characters outside the alphabet and returns null when the remaining count is not a multiple of
 * four.
 */
package tiny.lib.misc.utils;

import java.util.Arrays;

public final class Base64 {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();
	private static final int[] DECODE_TABLE = new int[256];

	private static char[] encodeChars(byte[] bytes) {
		char[] chars;
		int i = 0;
		if (bytes != null)
			i = bytes.length;
		if (i == 0)
			chars = new char[0];
		else {
			// j is the number of bytes covered by whole triples, and k is the padded output
			// length; for 5 bytes, j is 3 and k is 8.
			int j = i / 3 * 3;
			int k = ((i - 1) / 3 + 1 << 2) + 0;
			chars = new char[k];
			int m = 0;
			for (int l = 0; m < j;) {
				int triple = ((bytes[(m++)] & 0xFF) << 16
						| (bytes[(m++)] & 0xFF) << 8 | bytes[(m++)] & 0xFF);
				int i1 = l + 1;
				chars[l] = ALPHABET[(0x3F & triple >>> 18)];
				int i2 = i1 + 1;
				chars[i1] = ALPHABET[(0x3F & triple >>> 12)];
				int i3 = i2 + 1;
				chars[i2] = ALPHABET[(0x3F & triple >>> 6)];
				chars[i3] = ALPHABET[(triple & 0x3F)];
				l = i3 + 1;
			}
			// n is 1 or 2 leftover bytes, packed so that two or three 6-bit digits come out, then
			// '=' fills the group to four characters. For example, one byte gives "xx==" and two
			// bytes give "xxx=".
			int n = i - j;
			if (n > 0) {
				int i4 = (bytes[j] & 0xFF) << 10;
				int i5;
				if (n == 2)
					i5 = (bytes[(i - 1)] & 0xFF) << 2;
				else
					i5 = 0;
				i4 |= i5;
				chars[(k - 4)] = ALPHABET[(i4 >> 12)];
				chars[(k - 3)] = ALPHABET[(0x3F & i4 >>> 6)];
				if (n == 2)
					i5 = ALPHABET[(i4 & 0x3F)];
				else
					i5 = 61;
				chars[(k - 2)] = (char) i5;
				chars[(k - 1)] = 61;
			}
		}
		return chars;
	}

	public static final String encode(byte[] bytes) {
		return new String(encodeChars(bytes));
	}

	public static final byte[] decode(String encoded) {
		byte[] decoded;
		int i = 0;
		if (encoded != null) {
			i = encoded.length();
		}
        if (i == 0) {
			decoded = new byte[0];
        }
		else {
            int m = 0;
			for (int j = 0; j < i; j++) {
				// Characters whose table value is -1 are skipped; character codes must be below
				// 256 to index the table.
				if (DECODE_TABLE[encoded.charAt(j)] < 0)
					m++;
			}
			int i1 = i - m;
			int k = 0;
			// Significant characters must come in groups of four; otherwise the method returns
			// null.
			if (i1 % 4 == 0) {
                int numberTriplets = i - m;
				int n = i;
                // count the '=' padding at the end
                while (n > 1) {
                    if (DECODE_TABLE[(encoded.charAt(--n))] > 0) {
						break;
                    }

					if (encoded.charAt(n) == '=')
						k++;
				}
				// The output length is six bits per significant character, less one byte per
				// padding '='; "TWE=" gives 4*6>>3 = 3, less 1, so 2 bytes.
				int i2 = numberTriplets * 6 >> 3;
				decoded = new byte[i2 - k];
				int i3 = 0;
				int i4 = 0;
				while (i3 < decoded.length) {
					int i5 = 0;
					int i6 = 0;
					// Collects four significant 6-bit values into i5, stepping i6 back over
					// skipped characters so that only table hits count.
					while (i6 < 4) {
                        int local = DECODE_TABLE[(encoded.charAt(i4++))];
						if (local >= 0) {
							i5 |= (local << 18 - i6 * 6);
						} else {
							i6--;
						}
						i6++;
					}
					int i8 = i3 + 1;
					decoded[i3] = (byte) (i5 >> 16);
					// The final group may yield fewer than three bytes, so each write is bounded
					// by the array length.
					if (i8 < decoded.length) {
						int i9 = i8 + 1;
						decoded[i8] = (byte) (i5 >> 8);
						if (i9 < decoded.length) {
							i8 = i9 + 1;
							decoded[i9] = (byte) i5;
						} else {
							i8 = i9;
						}
					}
					i3 = i8;
				}
			}
            else
            {
                decoded = null;
            }
		}
		return decoded;
	}

	static {
		Arrays.fill(DECODE_TABLE, -1);
		for (int i = 0; i < ALPHABET.length; i++) {
			DECODE_TABLE[ALPHABET[i]] = i;
		}
		// 61 is the code of '='; it maps to 0, so padding adds no bits and is counted as
		// significant rather than skipped.
		DECODE_TABLE[61] = 0;
	}
}
