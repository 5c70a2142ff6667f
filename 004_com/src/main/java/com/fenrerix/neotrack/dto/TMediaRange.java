/*
 * Serializable summary of media for one slot between a start and an end. It holds counts, an audio
 * envelope with its channel count, and timeline tags keyed by string.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class TMediaRange implements Serializable {
	private static final long serialVersionUID = 1L;

	public int slot;
	public Date start;
	public Date end;
	public int channel;
	public int count;
	/**
	 * count, dcount and bosCount mirror the fields of the same names in TMediaStats.
	 */
	public int dcount;
	public int bosCount;
	public float[] audioEnveloppe;
	public int audioChannels;
	public Map<String, TTimelineTagInfo> tags;
}
