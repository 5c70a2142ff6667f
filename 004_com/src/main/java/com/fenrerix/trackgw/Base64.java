/*
 * Converts between bytes and Base64 text using the standard alphabet with "=" padding.
 * encode(String) first turns the text into bytes with the platform default charset and then hands
 * them to encode(byte[]). decode reverses encode(byte[]), so a round trip yields the
 * default-charset bytes, not the original string.
 */
package com.fenrerix.trackgw;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class Base64
{
	/**
	 * Index 64 is "=", so decode maps a padding character to 64; the encoder writes padding as
	 * literal text instead.
	 */
	private static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	public static String encode(String ns)
	{
		CharBuffer charBuffer = CharBuffer.wrap(ns.toCharArray());
		ByteBuffer byteBuffer = Charset.defaultCharset().encode(charBuffer);
		// the backing array may be larger than the encoded content
		byte[] bytes = new byte[byteBuffer.remaining()];
		byteBuffer.get(bytes);
		return encode(bytes);
	}

	public static String encode(byte[] b)
	{
		StringBuilder result = new StringBuilder();
		int retVal = 0, i = 0, n = b.length;

		while(i < n)
		{
			retVal = b[i++];
			result.append(ALPHABET.charAt(retVal >> 2 & 0x3f));

			if(i < n)
			{
				// Each group of three bytes becomes four 6-bit indices: for "Man" (77, 97, 110)
				// this gives 19, 22, 5 and 46, which is "TWFu".
				int i1 = (retVal & 0x03) << 8 | (int) b[i++] & 0xff;
				result.append(ALPHABET.charAt(i1 >> 4 & 0x3f));

				if(i < n)
				{
					int i2 = (i1 & 0x0F) << 8 | (int) b[i++] & 0xff;
					result.append(ALPHABET.charAt(i2 >> 6 & 0x3f));
					result.append(ALPHABET.charAt(i2 & 0x3f));
				}
				else
				{
					result.append(ALPHABET.charAt(i1 << 2 & 0x3f));
					result.append("=");
				}
			}
			else
			{
				result.append(ALPHABET.charAt(retVal << 4 & 0x3f));
				result.append("==");
			}
		}
		return result.toString();
	}

	public static byte[] decode(String ns)
	{
		int iLen = ns.length();
		if(iLen == 0) return new byte[0];
		if((iLen & 3) != 0)
			throw new IllegalArgumentException("Input is not Base64");

		// Four characters carry three bytes, and each trailing "=" removes one: "TWE=" gives
		// 4*3/4-1 = 2 bytes, and the breaks below stop before writing bytes that only the padding
		// produced.
		int iRLen = (iLen * 3) / 4;
		if(ns.charAt(iLen - 1) == '=') --iRLen;
		if(ns.charAt(iLen - 2) == '=') --iRLen;
		byte output[] = new byte[iRLen];

		int opos = 0;
		int ipos = 0;

		while(ipos < iLen)
		{
			int i0 = ALPHABET.indexOf(ns.charAt(ipos++));
			int i1 = ALPHABET.indexOf(ns.charAt(ipos++));
			int i2 = ALPHABET.indexOf(ns.charAt(ipos++));
			int i3 = ALPHABET.indexOf(ns.charAt(ipos++));
			output[opos++] = (byte) ((i0 << 2) | (i1 >> 4));
			if(opos >= iRLen) break;
			output[opos++] = (byte) ((i1 & 0x0F) << 4 | (i2 >> 2));
			if(opos >= iRLen) break;
			output[opos++] = (byte) ((i2 & 0x3) << 6 | i3);
		}
		return output;
	}
}
