/*
 * Stored media frame for one moduleId, the field marked id in DBIndex. It holds raw byte content,
 * properties, stream counters and flags, device and server times, a duration, a channel and an
 * audio envelope.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class TMediaFrame extends DBStorable implements Serializable {
	private static final long serialVersionUID = 1L;

	public byte[] content;
	public Map<String, String> properties;
	/**
	 * A long constant, while duration is an int; this class states no unit for either.
	 */
	public static final long MAXIMUM_FRAME_DURATION = 5000;
	public int partMask;
	public int streamChannels;
	public int streamSequence;
	public int streamSerial;
	@DBIndex public boolean complete;
	@DBIndex public boolean beginOfStream;
	/**
	 * The granularity is 21,600,000, the same as serverTime and the TDataFrame time fields.
	 */
	@DBIndex(requires="moduleId", granularity=60*60*6*1000) public Date time;
	public int duration;
	@DBIndex(requires="moduleId", granularity=60*60*6*1000) public Date serverTime;
	public String configId;
	@DBIndex(id=true) public String moduleId;
	@DBIndex(secondary="moduleId") public boolean deleted;
	public int channel;
	/**
	 * Stored as bytes here, while TMediaRange holds its envelope as floats.
	 */
	public byte[] audioEnveloppe;
}
