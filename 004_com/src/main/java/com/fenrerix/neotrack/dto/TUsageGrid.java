/*
 * Storable record marked DBCacheable, with an id index on moduleId, a module type, an indexed
 * monthCode and count, and a dailyCount array.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBCacheable;
import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;

@DBCacheable
public class TUsageGrid extends DBStorable implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	@DBIndex(id = true)
	public String moduleId;
	
	public String moduleType;

	@DBIndex
	public int monthCode;
	
	/**
	 * Starts as 31 zeros, indices 0 to 30.
	 */
	public int[] dailyCount = new int[31];
	
	@DBIndex
	public int count;
}
