/*
 * Draws the first table column as a toggle button that shows the geofence icon and its enabled
 * state.
 */
package com.fenrerix.trackgw.config.geofence;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class GeoTableButtonRenderer extends GeoTableGeoToggleButton implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	final GeoTable geoTable;

	public GeoTableButtonRenderer(GeoTable table) { 
		super(table); 
		this.geoTable = table;
		setMaximumSize(new Dimension(50, 100));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, 
	boolean isSelected, boolean hasFocus, int row, int column) {
		// The value is the row's GeofenceConfiguration, and one component is reused for every row,
		// so each call must reset the selected state, the enabled state and the icon.
		Icon icon = ((GeofenceConfiguration)value).geoicon;
		boolean enabled = ((GeofenceConfiguration)value).isEnabled();
		setSelected(enabled);
		setEnabled(enabled);
		setIcon (icon);
		return this;
	}
}
