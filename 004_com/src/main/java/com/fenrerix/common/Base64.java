package com.fenrerix.common;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class Base64 {
	// Base64 alphabet, followed by the padding character
	private static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
	
	// Encode a string to base64 encoding
	public static String encode(String s) {
		// Uses the platform default charset, so non-ASCII text can encode differently on different
		// platforms.
		CharBuffer cb = CharBuffer.wrap(s.toCharArray());
		ByteBuffer bb = Charset.defaultCharset().encode(cb);
		// Only the encoded bytes, not the whole backing array
		byte[] bytes = new byte[bb.remaining()];
		bb.get(bytes);
		return encode(bytes);
	}
	
	// Encode a byte array to base64 encoding
	public static String encode(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		
		int i = 0;
		int len = buf.length;
		while (i < len) {
			// b may be negative, but the 0x3f masks below keep every index in 0..63.
			int b = buf[i++];
			// Output the top 6 bits.
			int b1 = (b >> 2) & 0x3f;
			sb.append(alphabet.charAt(b1));
			// Output the next 2 bits from our input and 4 more from the next
			if (i < len) {
				// b2 holds 10 bits: the low 2 of the first byte, then all of the second. For "Ma"
				// (0x4D 0x61), b2 is 0x161, b3 is 22 ('W'), and the result is "TWE=".
				int b2 = (b & 3) << 8 | (buf[i++] & 0xff);
				
				int b3 = (b2 >> 4) & 0x3f;
				sb.append(alphabet.charAt(b3));
				// Output the next 4 bits from our input and 2 more from the next
				if (i < len) {
					// b4 holds 12 bits: the low 4 of b2, then the third byte.
					int b4 = (b2 & 0x0f) << 8 | (buf[i++] & 0xff);
					
					int b5 = (b4 >> 6) & 0x3f;
					sb.append(alphabet.charAt(b5));
					int b6 = b4 & 0x3f;
					sb.append(alphabet.charAt(b6));
				} else {
					// We do't have another byte of input, so output 2 bits from b2 and padding
					int b7 = (b2 << 2) & 0x3f;
					sb.append(alphabet.charAt(b7));
					sb.append("=");
				}
			} else {
				// We do't have another byte of input, so output 4 bits from b and padding
				int b8 = (b << 4) & 0x3f;
				sb.append(alphabet.charAt(b8));
				sb.append("==");
			}
		}
		
		return sb.toString();
	}
	
	// Decode a base64-encoded byte array
	public static byte[] decode(String s) {
		// Require length to be a multiple of 4
		int len = s.length();
		if (len == 0) 
			return new byte[0];
		if ((len & 0x03) != 0) {
			throw new IllegalArgumentException("Input is not Base64");
		}
		
		// Now determine how many bytes of output we thereby have
		int outLen = len * 3 / 4;
		// The multiple-of-4 check ensures len is at least 4, so charAt(len - 2) is in range.
		// "TWE=" gives 3 - 1 = 2 bytes.
		if (s.charAt(len - 1) == '=') outLen--;
		if (s.charAt(len - 2) == '=') outLen--;
		
		// And actually decode it
		byte[] out = new byte[outLen];
		
		int i = 0;
		int j = 0;
		while (i < len) {
			// '=' maps to index 64, but the breaks below stop before any padded position is
			// written.
			int byte1 = alphabet.indexOf(s.charAt(i++));
			int byte2 = alphabet.indexOf(s.charAt(i++));
			int byte3 = alphabet.indexOf(s.charAt(i++));
			int byte4 = alphabet.indexOf(s.charAt(i++));
			
			// The byte cast drops everything above the low 8 bits of the shifted value.
			out[j++] = (byte)((byte1 << 2) | (byte2 >> 4));
			
			// Stop once the output is full (padding)
			if (j >= outLen) break;
			out[j++] = (byte)((byte2 << 4) | (byte3 >> 2));
			
			if (j >= outLen) break;
			out[j++] = (byte)((byte3 << 6) | byte4);
			
		}
		
		return out;
	}
}
