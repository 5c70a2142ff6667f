/*
 * Stored counter of a resource for one associated item, marked id in DBIndex. It holds a remaining
 * count, a subscription end and a last access time.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;
import com.fenrerix.neotrack.db.DBStorable;

import java.io.Serializable;
import java.util.Date;

public class TCountedResource extends DBStorable implements Serializable {
	private static final long serialVersionUID = 1L;

	@DBIndex(id=true) public String associatedItemId;
	/**
	 * The RSC_ constants below give 0 and 1 as values for this field.
	 */
	@DBIndex public int resourceType;
	public static final int RSC_UNSPECIFIED = 0;
	public static final int RSC_STREETVIEW = 1;
	public int remainingCount;
	public Date subscriptionEnd;
	public Date lastAccess;
}
