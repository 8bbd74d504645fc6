/*
 * Turns bytes into Base32 text through a bit buffer that is drained five bits at a time.
 */
package com.tellerel.base.util;

/**
 * Base32 with the RFC 4648 alphabet and no padding: every 5 bits give one character, and a last
 * partial group is filled with zero bits, so 6 bytes give 10 characters.
 */
public class Base32 {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();

	public static String encodeOriginal(byte[] data)
	{
		// The capacity is the character count rounded up: one byte gives (8 + 4) / 5 = 2.
		StringBuilder result = new StringBuilder((data.length * 8 + 4) / 5);
		int buffer = 0;
		int bits = 0;

		for (byte b : data)
		{
			// Older bits shift out of the int, but at most 12 bits are pending here and only those
			// are read.
			buffer = (buffer << 8) | (b & 0xff);
			bits += 8;
			while (bits >= 5)
			{
				result.append(ALPHABET[(buffer >> (bits - 5)) & 0x1f]);
				bits -= 5;
			}
		}

		// For one byte, 3 bits are left; shifting them up by 2 fills the low bits with zeros to
		// make the second character.
		if (bits > 0)
			result.append(ALPHABET[(buffer << (5 - bits)) & 0x1f]);

		return result.toString();
	}
}
