package com.fenrerix.trackgw.table;

import com.fenrerix.trackgw.TrackGWRequest;

/**
 * Column information modeled from TrackGWRequest to allow overriding of sname.
 */
public class ModuleTableModel$ColumnInfo extends TrackGWRequest.TableColumnInfo {

	/**
	 * Header text. name stays the field key used for data lookup and saved preferences.
	 */
	public String sname;
	/**
	 * Cell type: 0 string, 1 image map, 2 scaled image map, 3 milestone button,
	 * 4 integer, 5 boot reason, 6 system date, 7 string map, 8 color,
	 * 9 unix date, 10 BLE scan.
	 */
	public int type;
	public CellImageMap.ImageMapType subtype;
	public boolean sortable;
	public String tooltip;

	protected ModuleTableModel$ColumnInfo() {
	}

	/**
	 * Hidden columns are fetched for row data but never shown.
	 */
	public boolean visible=true;
	public boolean wrappable=false;
	
}
