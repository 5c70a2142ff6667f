/*
 * Stored record holding a string-to-string content map for one item id, with an issuer id, a
 * one-character status and an indexed reference.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;
import java.util.Map;

public class TConfiguration extends DBStorable implements Serializable {
	private static final long serialVersionUID = 1L;

	@DBIndex public String itemId;
	public Map<String, String> content;
	public String issuerId;
	/**
	 * A single char; this class defines no values for it.
	 */
	public char status;
	@DBIndex public String reference;

}
