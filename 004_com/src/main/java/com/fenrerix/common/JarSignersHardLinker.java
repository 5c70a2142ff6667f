package com.fenrerix.common;

import java.security.CodeSource;
import java.security.cert.Certificate;

/**
 * Keeps hard references to the certificates that signed the program's jar, so a class loader
 * that holds them softly (as Web Start's did) can't drop them while the program runs. An
 * unsigned build has none to keep.
 */
public class JarSignersHardLinker {
	private static Certificate[] signers;

	public static void go() {
		CodeSource cs = JarSignersHardLinker.class.getProtectionDomain().getCodeSource();
		if (cs != null)
			signers = cs.getCertificates();
	}
}
