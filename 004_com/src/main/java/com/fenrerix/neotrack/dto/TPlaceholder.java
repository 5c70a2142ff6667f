/*
 * Item subtype with an indexed placeholder type and linked item id.
 */
package com.fenrerix.neotrack.dto;

import com.fenrerix.neotrack.db.DBIndex;

/*
 * NEOTRACK Persistent data model
 */
public class TPlaceholder extends TItem {
	private static final long serialVersionUID = 1L;

	@DBIndex public String placeholderType;
	@DBIndex public String linkedItemId;
	
	/**
	 * placeholderType is a plain String, so other values are not rejected.
	 */
	public static final String TYPE_LENT_MODULE = "LentModule";
}
