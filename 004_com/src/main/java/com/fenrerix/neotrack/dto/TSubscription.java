/*
 * Extends TItem with start and end dates, integer type and flags, and an associatedItem annotated
 * DBIndex(id=true). TYPE_GEOPISTEUR is 1.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;

import java.util.Date;

public class TSubscription extends TItem
{
	private static final long serialVersionUID = 1L;
	
	public Date startDate;
	public Date endDate;
	public int type;
	
	public static final int TYPE_GEOPISTEUR=1;
	
	public int flags;
	
	@DBIndex(id=true)
	public String associatedItem;

}
