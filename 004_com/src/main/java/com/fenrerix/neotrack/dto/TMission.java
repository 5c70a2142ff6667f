/*
 * Group subtype with a reference, start and end dates, and a closed flag.
 */
package com.fenrerix.neotrack.dto;

import java.util.Date;

public class TMission extends TGroup {
	private static final long serialVersionUID = 1L;

	public String reference;
	public Date missionStart;
	public Date missionEnd;
	public boolean closed;
}
