/*
 * Stored data frame for one moduleId, the field marked id in DBIndex. It holds a string data map,
 * a device time and a server time, a config id and coordinates. It also holds ag-prefixed movement
 * values and mark, deleted and complement flags.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/*
 * NEOTRACK Persistent data model
 */
public class TDataFrame extends DBStorable implements Serializable {
	private static final long serialVersionUID = 1L;

	public Map<String, String> data;
	@DBIndex public boolean mark;
	/**
	 * 60*60*6*1000 is 21,600,000, and serverTime uses the same granularity; both time indexes
	 * require moduleId.
	 */
	@DBIndex(granularity=60*60*6*1000, requires="moduleId") public Date time;
	@DBIndex(granularity=60*60*6*1000, requires="moduleId") public Date serverTime;
	public String configId;
	/**
	 * Starts as {0, 0}, so a frame without a position reads as that point rather than null; the
	 * index type is 2dsphere.
	 */
	@DBIndex(type="2dsphere") public double[] coordinates = {0, 0};
	@DBIndex(id=true) public String moduleId;
	@DBIndex(requires="moduleId") public boolean agValid;
	public int agNumber;
	public double agDistance;
	public double agLatitude;
	public double agLongitude;
	public double agDistanceStep;
	public long agDeltaTime;
	public boolean agMoving;
	public Date agStopMoveStart;
	public Date agStopMoveStop;
	/**
	 * Indexed with moduleId as its secondary field, as in TMediaFrame.
	 */
	@DBIndex(secondary="moduleId") public boolean deleted;
	public boolean complement;
}
