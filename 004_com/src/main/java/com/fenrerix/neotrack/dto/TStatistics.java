/*
 * Storable, serializable record with a type, time, coordinates, content and source. type and time
 * carry DBIndex, and check is marked DBTransient.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;
import com.fenrerix.neotrack.db.DBTransient;

import java.io.Serializable;
import java.util.Date;

public class TStatistics extends DBStorable implements Serializable
{
	private static final long serialVersionUID = 1L;

	@DBIndex
	public String type;
	
	@DBIndex
	public Date time;
	
	public double latitude;
	public double longitude;
	public String content;
	public String source;
		
	@DBTransient
	public String check;
}
