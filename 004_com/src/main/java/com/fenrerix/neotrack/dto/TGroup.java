/*
 * Item subtype with a boundary flag and a folder type string.
 */
package com.fenrerix.neotrack.dto;

public class TGroup extends TItem {
	private static final long serialVersionUID = 1L;

	/**
	 * Folder type values defined here; folderType is a plain String, so other text is not
	 * rejected.
	 */
	public static final String FOLDERTYPE_ANOMALY = "Anomaly";
	public static final String FOLDERTYPE_STOCK = "Stock";
	
	public boolean boundary;
	public String folderType;
}
