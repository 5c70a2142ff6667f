/*
 * Serializable credentials: a reference id, a type code, a nonce and a hash.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;

public class TCredentials implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String refId;
	/**
	 * The TYPE_ constants give 1 to 4; the default 0 matches none of them.
	 */
	public int type;
	public static final int TYPE_PICOBAL = 1;
	public static final int TYPE_MAJICBOX = 2;
	public static final int TYPE_SDR = 3;
	public static final int TYPE_NUCTRACK_TERMINAL = 4;
	public String nonce;
	public String hash;
}
