/*
 * A toggle button whose background always follows its selected state; any color set through
 * setBackground is ignored.
 */
package com.fenrerix.trackgw.config.geofence;

import java.awt.Color;

import javax.swing.JToggleButton;

class GeoTableGeoToggleButton extends JToggleButton {
	private static final long serialVersionUID = 1L;
	final GeoTable geoTable;

	GeoTableGeoToggleButton(GeoTable table) { super(); this.geoTable = table; }
	public Color getBackground() { return (isSelected()) ?  GeoTable.selColor : GeoTable.unselColor ; }
}
