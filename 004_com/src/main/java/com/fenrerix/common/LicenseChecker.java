package com.fenrerix.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

/**
 * This class checks the license.
 * <p>
 * Only a very simple form of validation is used.
 * <p>
 * The format is, which is a hashtable at the end.
 * <p>
 * A=a B=b N=name X=HEXMD5
 */
public class LicenseChecker {

	/**
	 * Checks the license
	 * 
	 * @param data   Defines the license entry
	 * @param appKey 16 byte application key
	 * @return Hashtable with the license entries
	 */
	public static Hashtable<String, String> getLicenseInfo(String data, byte[] appKey) {

		MessageDigest md5;

		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

		int i;

		// The digest covers everything up to and including "X=", followed by the
		// application key in hex. The expected digest follows "X=".
		if ((i = data.indexOf("X=")) < 0) {
			return null;
		}

		String digest = data.substring(i + 2, i + 33);

		StringBuilder workKey;

		// Build up the verification string
		workKey = new StringBuilder(data.substring(0, i + 2));

		if (appKey.length != 16) {
			return null;
		}

		for (i = 0; i < 16; i++) {
			workKey.append(Integer.toHexString(appKey[i]));
		}
		byte[] digestBytes = md5.digest(workKey.toString().getBytes());
		workKey.setLength(0);
		for (i = 0; i < 16; i++) {
			workKey.append(Integer.toHexString(digestBytes[i]));
		}
		// Check that the digest matches
		if (!digest.equals(workKey.toString())) {
			return null;
		}

		// Build up the hashtable
		String[] dumpInfo;
		Hashtable<String, String> info = new Hashtable<String, String>();

		dumpInfo = data.split(" ");

		for (i = 0; i < dumpInfo.length; ++i) {

			String tmp[];

			tmp = dumpInfo[i].split("=");

			if (tmp.length == 2) {
				info.put(tmp[0], tmp[1]);
			}
		}
		return info;
	}
}
