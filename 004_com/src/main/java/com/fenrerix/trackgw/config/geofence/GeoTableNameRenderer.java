/*
 * Draws the name column as a label whose background shows whether the geofence is enabled.
 */
package com.fenrerix.trackgw.config.geofence;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class GeoTableNameRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	final GeoTable geoTable;

	public GeoTableNameRenderer(GeoTable table) {
		super();
		this.geoTable = table;
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
		setSize(geoTable.getColumnModel().getColumn(1).getWidth(), 50);
		// A JLabel paints no background unless it is opaque, so without this the enabled and
		// disabled colors would not show.
		setOpaque(true);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) { 
		GeofenceConfiguration conf = (GeofenceConfiguration)value;
		// The label is reused for every row, so the background must be set on each call to avoid
		// keeping the previous row's color.
		if (((GeofenceConfiguration)value).isEnabled()) setBackground (GeoTable.selColor);
		else setBackground (GeoTable.unselColor);
		this.setText(conf.getName()); 
		return this;
	}

}
