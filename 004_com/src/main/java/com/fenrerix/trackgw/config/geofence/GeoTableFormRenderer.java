/*
 * Wraps a GeoForm in a single-cell panel to draw the parameters column. GeoTable uses one instance
 * to render the column, and GeoTableFormCellEditor uses another, built with isEditor true, for
 * editing and for reading back the edited data.
 */
package com.fenrerix.trackgw.config.geofence;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class GeoTableFormRenderer extends JPanel implements TableCellRenderer {	

	private static final long serialVersionUID = 1L;
	final GeoTable geoTable;
	
	GeoForm form = null;

	
	public GeoTableFormRenderer(GeoTable table, boolean isEditor) {
		super();
		this.geoTable = table;
		form = new GeoForm(isEditor);
		form.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
		this.setLayout(new GridLayout(1, 1));
		form.setSize(geoTable.getColumnModel().getColumn(1).getWidth(), 80);
		this.add(form);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {		
		// The flags are read from the table on every call, so changing advanced or fixPeriodMin
		// takes effect on the next repaint or edit.
		form.setEnabled(((GeoFormData)value).enable);
		form.setData((GeoFormData)value, geoTable.advanced);
		form.setMinTrack(geoTable.fixPeriodMin);
		return this;
	}

	public GeoFormData getData()  {
		return form.getData(geoTable.advanced);
	}

}
