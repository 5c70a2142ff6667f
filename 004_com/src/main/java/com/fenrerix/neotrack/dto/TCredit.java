/*
 * Item subtype that adds used and total unit counts to TItem.
 */
package com.fenrerix.neotrack.dto;

public class TCredit extends TItem {
	private static final long serialVersionUID = 1L;

	public int usedUnits;
	public int totalUnits;

}
