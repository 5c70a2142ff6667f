/*
 * Stored media counts for one moduleId, slot code and channel, with start and end dates and three
 * counts.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;
import java.util.Date;

public class TMediaStats extends DBStorable implements Serializable {
	private static final long serialVersionUID = 1L;

	@DBIndex(id=true) public String moduleId;
	/**
	 * The index requirements chain: channel requires slotCode, which requires moduleId.
	 */
	@DBIndex(requires="moduleId") public int slotCode;
	/**
	 * channel is the only index in the classes here marked unique.
	 */
	@DBIndex(requires="slotCode", unique=true) public int channel;
	public Date start;
	public Date end;
	public int count;
	public int dcount;
	public int bosCount; // count of beginOfStream frames
}
