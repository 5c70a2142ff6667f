/*
 * Stores each geofence row as a three-element Vector: the GeofenceConfiguration twice, then its
 * GeoFormData. The button renderer and the name renderer read columns 0 and 1, and the form
 * renderer and editor use column 2. GeoTable and the selection handler work through this model to
 * toggle and redraw geofences.
 */
package com.fenrerix.trackgw.config.geofence;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class GeoTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	Vector<String> columnNames = new Vector<String> ();
	private Vector<Vector> data = new Vector<Vector> ();
	public String fixPeriod;
	final GeoTable geoTable;

	public GeoTableModel (GeoTable table) {
		this.geoTable = table;
		columnNames.addElement("Enable");
		columnNames.addElement("Name");
		columnNames.addElement("Parameters");
	}

	/**
	 * Column 2 holds the same GeoFormData object as g.formdata. The cell editor later replaces
	 * both gd.formdata and this cell with one new object, which keeps them in sync.
	 */
	public void addRow(GeofenceConfiguration g) {
		Vector ligne = new Vector();
		ligne.add(g);
		ligne.add(g);
		ligne.add(g.formdata);
		data.add(ligne);
		fireTableRowsUpdated(0, getRowCount()); 
	}
	
	public void removeRow(int rowIndex) {
		data.remove(rowIndex);
		fireTableDataChanged();
	}

	public int getColumnCount() { return columnNames.size(); }
	public int getRowCount() { return data.size(); }
	public String getColumnName(int col) {return columnNames.elementAt(col); }
	/**
	 * Returns the whole row Vector instead of a single cell.
	 */
	public Object getValueAt(int row) { return data.get(row); }
	public Class getColumnClass(int c) { Vector v = data.elementAt(0); return (v.elementAt(c).getClass()); }

	/**
	 * The enable flag lives in GeoFormData, so toggling a geofence in column 0 also locks or
	 * unlocks its parameters cell.
	 */
	public boolean isCellEditable(int row, int col) { 
		// Only the parameters column of an enabled geofence is editable
		if (col == 2) {
			GeoFormData gfd= (GeoFormData)( data.get(row).get(2));
			if (gfd.enable)	return true;
		}
		return false; 
	}

	public void setValueAt(Object aValue, int row, int col) {
		Vector ligne = data.elementAt(row);
		ligne.setElementAt(aValue, col);
		fireTableCellUpdated(row, col);
	}
	public Object getValueAt(int row, int col) {
		Vector ligne = data.elementAt(row);
		return ligne.elementAt(col);
	}
	public Vector<Vector> getData() {
		return (data);
	}


}
