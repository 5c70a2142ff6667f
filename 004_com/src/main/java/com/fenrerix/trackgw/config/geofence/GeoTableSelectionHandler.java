package com.fenrerix.trackgw.config.geofence;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class GeoTableSelectionHandler implements ListSelectionListener {
	private GeoTable table;

	// It is necessary to keep the table since it is not possible
	// to determine the table from the event's source
	GeoTableSelectionHandler(GeoTable table) {
		this.table = table;
	}

	public void valueChanged(ListSelectionEvent e) {

		// Intermediate events during a drag are ignored.
		if (e.getValueIsAdjusting()) return;

		// Need to find out which indexes were selected.
		int enabledCount=0;
		int leadColumn = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
		int leadRow = table.getSelectionModel().getLeadSelectionIndex();
		GeoTableModel model = (GeoTableModel)table.getModel();

		// Row 0 and no selection (-1) are never toggled here.
		if (leadRow > 0) {
			// Clicking the button column toggles the geofence, within the active count and shape limits
			if (leadColumn == 0) {
				// Editing is stopped first, so the pending form values are saved before the enable
				// state changes.
				if (table.getCellEditor() != null) table.getCellEditor().stopCellEditing();
				GeofenceConfiguration gc = (GeofenceConfiguration)model.getValueAt(leadRow, leadColumn);
				for (int i =0;i<model.getRowCount(); i++) {
					if ((((GeofenceConfiguration)model.getValueAt(i, leadColumn)).isEnabled())) enabledCount++;
				}
				// Disabling is always allowed. Enabling needs a free slot and, in circle-only
				// mode, a circle. With a limit of 4 and 4 enabled, nothing more can be enabled.
				if (gc.isEnabled() || ((table.maxActiveGeo <= 0 || enabledCount < table.maxActiveGeo) && (!table.circleOnly || gc.isCircle() )) )
					gc.toggleEnable();
			}
			model.fireTableDataChanged();
		}
	};
}
