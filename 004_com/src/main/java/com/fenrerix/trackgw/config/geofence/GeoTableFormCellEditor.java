package com.fenrerix.trackgw.config.geofence;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Uses its own form instance (isEditor true), separate from the one that paints the other rows.
 */
class GeoTableFormCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;
	GeoTableFormRenderer renderer;
	final GeoTable geoTable;

	GeoTableFormCellEditor(GeoTable table) {
		geoTable = table;
		renderer = new GeoTableFormRenderer(table, true);
	}
	
	/**
	 * Clicks inside the form leave the table selection alone, so they do not trigger the toggle
	 * handler.
	 */
	public boolean shouldSelectCell(EventObject o) { return false; }

	// This method is called when a cell value is edited by the user.
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {

		// 'value' is value contained in the cell located at (row, column)
		return renderer.getTableCellRendererComponent(table, value, isSelected, true,
				row,column);
	}

	// Called when editing is completed.
	// The returned object is used to update the model

	public Object getCellEditorValue() {
		// Marks the data enabled and attaches it to the row's configuration. The model's column 2
		// and gd.formdata then hold the same object.
		GeoFormData gfd = renderer.getData();
		GeofenceConfiguration gd = ((GeofenceConfiguration)geoTable.getValueAt(geoTable.getEditingRow(), 0));
		gfd.enable = true;
		gd.formdata = gfd;
		return gfd;
	}
}
