/*
 * Serializable frame filter made of a timezone, week-day and day-time bounds, and archive flags.
 */
package com.fenrerix.neotrack.dto;

import java.io.Serializable;

public class TFrameFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	public String timezone;
	public int weekDays;
	public int minDayTime;
	public int maxDayTime;
	public int archiveFlags;
}
