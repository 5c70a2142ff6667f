package com.cylavel.base.external.jna;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.io.UnsupportedEncodingException;

/**
 * Util class for the conversion of JNA memory from pointer to bytes or from byte to pointers where memory is allocated. Any client using JNA where he has to access native memory can use this util class in order
 * to simplify and unifiy the code. <br>
 */
public class JnaUtil {

	/** Very dummy and simple way to escape against malicious buffer overflolws: limit to 64MB zero terminated multi byte buffers. */
	public static final int MAX_ZEROTERMINATED_SIZE = 1024 * 1024 * 64;

	public static final String EMPTY_STRING = "";

	/**
	 * Copy a zero terminated multi byte string from the pointer into a bytes array. <br>
	 * The bytes are copied as byte stream.
	 *
	 * @param pointer
	 *            the pointer to read from
	 * @param nullTerminate
	 *            if true, the returned array overhead a dedicated extra byte with a '0' terminator byte. If false, the last byte is just a source data byte.
	 * @return the read multi byte array from the pointer, up to the first noticed '0' terminator byte. If the pointer is invalid or the first zero terminator was not reachable (64MB limit reached), an empty array
	 *         of 0 length is returned.
	 */
	public static byte[] copyZeroTerminatedPointerToByteArray(Pointer pointer, boolean nullTerminate) {

		if (pointer == null) {
			return new byte[0];
		}

		// The offset of the first zero byte from the start is the string length; zero means an
		// empty string.
		long size = pointer.indexOf(0, (byte) 0x00);

		// Rejects empty or not-found results, and the upper bound keeps the int casts below from
		// overflowing.
		if ((size < 1) || (size >= MAX_ZEROTERMINATED_SIZE)) {
			return new byte[0];
		}

		if (nullTerminate == true) {
			// One byte more than the text, so "abc" gives 4 bytes with index 3 set to 0.
			byte[] result = new byte[(int) size + 1];
			pointer.read(0, result, 0, (int) size);

			if (nullTerminate == true) {
				result[(int) size] = 0;
			}
			return result;

		} else {

			// Returns exactly size bytes, so the terminator is not included.
			return pointer.getByteArray(0, (int) size);
		}
	}

	/**
	 * Turns a classic Java String with unicode awareness into a multi byte string in native memory. A zero-terminator is appended automatically.
	 *
	 * @param javaString
	 *            Java String
	 * @param destCodepage
	 *            Destination Multi byte code page
	 * @return Valid JNA Memory instance filled with multi byte code page encoded string. <br>
	 *         Or NULL, if encoding failed. In case of strange user inputs javaString==Null, an empty memory null-terminator string is returned.
	 */
	public static Memory copyStringToMemory(String javaString, String destCodepage) {
		byte[] javaStringBytes = null;

		if (javaString == null) {
			// the input string is null, which seldomly occurs with user/system input!
			// This does not mean we have to interrupt the program: return a valid JNA Memory really filled with a 0-terminator char signalling an EMPTY string!
			Memory buffer = new Memory(1);
			// Clearing zeroes the single byte, so it is the terminator of an empty string.
			buffer.clear();
			return buffer;
		}

		try {
			if ((destCodepage==null)||(destCodepage.isEmpty())) {
				// if no codepage just use the platform default
				javaStringBytes = javaString.getBytes();
			} else {
				javaStringBytes = javaString.getBytes(destCodepage);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// An unknown codepage yields null, unlike a null input string.
			return null;
		}
		if (javaStringBytes == null) {
			return null;
		}

		// Happy case: just copy the bytes from java to native
		Memory buffer = new Memory(javaStringBytes.length + 1);
		// Zeroing first leaves the extra last byte as the terminator, since the write covers only
		// the string bytes.
		buffer.clear();
		buffer.write(0, javaStringBytes, 0, javaStringBytes.length);
		return buffer;
	}
	
	public static String convertZeroTerminatedPointerToString(Pointer pointer, String preferredCodepage) {
		// The terminator is dropped before decoding.
		return convertBytesToString(copyZeroTerminatedPointerToByteArray(pointer, false), preferredCodepage);
	}

	public static String convertBytesToString(byte[] bytes, String codepage) {

		if ((bytes == null) || (bytes.length == 0)) {
			return JnaUtil.EMPTY_STRING;
		}

		String result = JnaUtil.EMPTY_STRING;

		if ((codepage != null) && (codepage.length() > 0)) {
			try {
				result = new String(bytes, codepage);
			} catch (Exception e) {
				// Something went wrong with the parameter codepage. Just chill and use standard
				result = new String(bytes);
			}
		} else {
			// No codepage ID set. Use standard.
			try {
				result = new String(bytes);
			} catch (Exception e) {
				// Decoding with the standard charset failed: fall back to an empty string
				result = JnaUtil.EMPTY_STRING;
			}

		}

		return result;
	}

}
