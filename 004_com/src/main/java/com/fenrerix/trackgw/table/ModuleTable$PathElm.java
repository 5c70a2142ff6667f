package com.fenrerix.trackgw.table;

import com.fenrerix.trackgw.map.MapPolyline$MPointOriented;

import java.util.Date;

class ModuleTable$PathElm extends MapPolyline$MPointOriented {
	/**
	 * The path comparator orders elements by this time, newest first.
	 */
	public Date time;	
}
