package com.fenrerix.trackgw.config.geofence;

import com.fenrerix.trackgw.MyLAF;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * Geofence list. Column 0 is the enable toggle, column 1 the name, column 2 the parameter form.
 * Every column renderer reads the shared row objects.
 */
public class GeoTable extends JTable {
	private static final long serialVersionUID = 1L;

	private GeoTableModel tableModel;

	private ListSelectionModel listSelectionModel;

	public Vector<GeofenceConfiguration>geoconf = new Vector<GeofenceConfiguration>();

	
	boolean advanced;
	/**
	 * maxActiveGeo <= 0 means no limit on enabled geofences. fixPeriodMin is handed to every form
	 * as the minimum track period.
	 */
	int maxActiveGeo, fixPeriodMin=5;  
	public boolean circleOnly;

    // Column renderer
    public static Color btnSelColor = new Color(140, 240, 150);
    public static Color btnUnselColor = new Color(255, 255, 255);
	public static Color selColor = new Color(185, 206, 226);	// Background for enabled geofence line
	public static Color unselColor = new Color(128, 128, 128);	// Background for disabled geofence line
  

	public GeoTable() {
		// Create a new table model
		tableModel = new GeoTableModel(this);
		// Set the model of this table to the table model we just created
		setModel(tableModel);

		// Geofence picture
		TableColumn column = getColumnModel().getColumn(0);
		column.setCellRenderer(new GeoTableButtonRenderer(this));
		
		// Geofence name
		column = getColumnModel().getColumn(1);
    	column.setCellRenderer(new GeoTableNameRenderer(this));
    	
    	// Geofence parameters
		column = getColumnModel().getColumn(2);
    	column.setCellRenderer(new GeoTableFormRenderer(this, false));
    	column.setCellEditor(new GeoTableFormCellEditor(this));

		setShowGrid(false);
		setShowHorizontalLines(true);

		// No table header
		setTableHeader(null);
	
		// Set the cell selection Model
		 
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Cell selection lets the selection handler read the clicked column from the column
		// model's lead index.
		setCellSelectionEnabled(true);							// To manage other colums selection
		listSelectionModel = getSelectionModel();
		listSelectionModel.addListSelectionListener(new GeoTableSelectionHandler(this));
		setSelectionModel(listSelectionModel);

		// Customize the row height
		setRowHeight((int)(80*MyLAF.fscale));

		// Customize the inter-cell spacing
		Dimension spacing = new Dimension(0,0);
		setIntercellSpacing(new Dimension(spacing));
		
		// Equal min and max widths pin columns 0 and 1, so column 2 takes the remaining width.
		// Sizes follow the look-and-feel scale.
		getColumnModel().getColumn(0).setMaxWidth((int)(50*MyLAF.fscale));
		getColumnModel().getColumn(0).setMinWidth((int)(50*MyLAF.fscale));
		getColumnModel().getColumn(1).setMaxWidth((int)(200*MyLAF.fscale));
		getColumnModel().getColumn(1).setMinWidth((int)(200*MyLAF.fscale));

    }

    public GeoTableModel getTableModel() { return tableModel; }

	public void setFixPeriodMin(int min) { this.fixPeriodMin = min; }
	
	/**
	 * The form renderers read advanced on every paint and on every data read-back.
	 */
	public void setAdvanced(boolean advanced) {
    	this.advanced = advanced; 
    	setModel(tableModel);
    }
    
    /**
     * circle limits enabling to circular geofences; see GeoTableSelectionHandler.
     */
    public void setMaxGeofences(int max, boolean circle) {
    	this.maxActiveGeo = max; 
    	this.circleOnly = circle; 
    }
}
