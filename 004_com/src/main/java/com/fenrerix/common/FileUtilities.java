/*
 * Static helpers that read a whole file into a byte array, write a byte array to a file, and
 * return the MD5 digest of a byte array.
 */
package com.fenrerix.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtilities {

	public static byte[] loadFile(String filename) throws IOException {
		File file;
		FileInputStream fileInputStream = new FileInputStream(file = new File(filename));
		byte[] fileData = new byte[(int) file.length()];
		fileInputStream.read(fileData);
		fileInputStream.close();
		return fileData;
	}

	public static void storeFile(String filename, byte[] data) throws IOException {
		// try-with-resources closes the stream even when write throws; an existing file is
		// overwritten.
		try (FileOutputStream fileOutputStream = new FileOutputStream(filename)) {
			fileOutputStream.write(data);
		}
	}

	public static byte[] md5(byte[] value) throws NoSuchAlgorithmException {
		MessageDigest md5;
		return (md5 = MessageDigest.getInstance("MD5")).digest(value);
	}
}
