package com.fenrerix.trackgw.table;

import com.fenrerix.common.Utilities;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.NamedEventListener;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.ArboNode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;
import com.fenrerix.trackgw.TrackGWRequest;
import java.awt.Point;
import java.awt.event.MouseEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Table model for the module table.
 */
@Keep
@KeepPublicProtectedClassMembers
public class ModuleTableModel extends AbstractTableModel implements Runnable {

	/**
	 * Background updater started in the constructor; it stops when interrupted while waiting in
	 * run().
	 */
	public Thread async;
	
	// System time to Unix time (00:00:00 1/1/2000)
	public static final long SystemToUnix = 946684800000L;

	private static final long serialVersionUID = 1L;

	/**
	 * List of used columns.
	 */
	Vector<ModuleTableModel.ColumnInfo> columns;

	/**
	 * Module data (cached by module).
	 */
	private Map<String, Vector<Vector<Object>>> data;

	/**
	 * Row info (cached by modules).
	 */
	private Map<String, Vector<RowInfo>> rowinfo = null;

	/**
	 * List of modules displayed in this model.
	 */
	private Hashtable<String, ArboNode> modules;

	/**
	 * Table column model.
	 */
	private DefaultTableColumnModel colmodel;

	/**
	 * Extended view.
	 */
	private boolean extendedView = false;

	/**
	 * Show milestone markers.
	 */
	private boolean showMark = false;

	/**
	 * Update required with new modules.
	 */
	private boolean updateRequired = false;
	
	private boolean isexport = false;

	/**
	 * Event handler.
	 */
	NamedEventListener eventHandler;

	/**
	 * Proxy for module information querie.
	 */
	Vector<ModuleInfo> modinfos;

	/**
	 * Full update.
	 */
	private boolean fullUpdate;

	/**
	 * Limit update.
	 */
	private int limitUpdate = 1000;

	/**
	 * Time filter for full update
	 */
	protected Date filterTimeStart = null, filterTimeEnd = null;

	/**
	 * Static field list (if defined).
	 */
	private String fieldList[] = null;

	/**
	 * The table this model is attached to.
	 */
	JTable table;

	/**
	 * Row sorter.
	 * 
	 */
	TableRowSorter<TableModel> sorter = null;

	/**
	 * The controller for this model.
	 */
	ModuleTable ctrl;
	
	/**
     * The internationalization bundles
     */
	ResourceBundle bundle;

	/**
	 * Table model construction.
	 * 
	 * @param table
	 *            Table using this model.
	 * @param colmodel
	 *            Column model using this model.
	 * @param eventHandler
	 *            Handler for external events.
	 */
	ModuleTableModel(JTable table, DefaultTableColumnModel colmodel, NamedEventListener eventHandler, ModuleTable ctrl) {
		
		// Tooltips for columns without a FieldInfo tip are looked up in this bundle under
		// "TableColum.T." plus the column name.
		bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		
		this.ctrl = ctrl;
		columns = new Vector<ModuleTableModel.ColumnInfo>();
		data = new HashMap<String, Vector<Vector<Object>>>();
		// Seed the "all" set so getCurrentData and getRowCount have a vector to return before the
		// first background update finishes.
		data.put("all", new Vector<Vector<Object>>());
		rowinfo = new HashMap<String, Vector<RowInfo>>();
		rowinfo.put("all", new Vector<RowInfo>());
		modules = new Hashtable<String, ArboNode>();
		this.colmodel = colmodel;
		this.eventHandler = eventHandler;
		modinfos = new Vector<ModuleInfo>();

		// The sorter is built on this model and installed before the model itself; later code
		// reads it back through table.getRowSorter().
		sorter = new TableRowSorter<TableModel>(this);
		this.table = table;
		table.setRowSorter(sorter);
		table.setModel(this);
		table.setTableHeader(new ModuleTableModel.TableHeader(this, this.colmodel));

		// Start the background updater.
		async = new Thread(this);
		// The thread is started last, after all fields it reads are assigned.
		async.start();
	}

	public void setFilterTime(Date startdate, Date enddate){
		filterTimeStart = startdate;
		filterTimeEnd = enddate;
		// A changed time window always forces a full refresh.
		asyncUpdateTable(true);
	}
	
	/**
	 * Unlike setFilterTime, this only stores the window and triggers no update; the next export
	 * call picks it up.
	 */
	public void setExportFilterTime(Date startdate, Date enddate){
		filterTimeStart = startdate;
		filterTimeEnd = enddate;
	}
		
	public boolean isColumnVisible(String name){
		for(int i = 0 ; i < columns.size() ; ++i)
		{
		  // Names match case-insensitively. An unknown name counts as hidden.
		  if (columns.get(i).name.equalsIgnoreCase(name))
			  return columns.get(i).visible;
		}
		return false;
	}
	
	public void clearFilterTime(){
		this.setFilterTime(null, null);
	}
	
    /**
     * Access first module node.
     * @return
     */
    public ArboNode getFirstNode() {
    	// Tests and returns an entry from the modules table.
    	// Hashtable enumeration order is not insertion order.
    	if(modules.size() > 0)
    	{
    		Enumeration enumeration = modules.elements();
    		return (ArboNode) enumeration.nextElement();
    	}
    	return null;
    }

	/**
	 * Add a module to display.
	 * 
	 * @param node
	 *            Module node.
	 */
	public void addModule(ArboNode node) {
		modules.put(node.id, node);
		// Interactive display always goes back to the default limit of 1000 rows, overriding any
		// earlier export limit.
		limitUpdate = 1000;
		this.asyncUpdateTable(true);
	}
	
	public void exportModule(ArboNode node, int Limit, boolean chronological, boolean async) {
		// The export flag stays set until setIsExport(false). While it is set, row trimming,
		// address resolution and the "Table.Load" event are skipped.
		isexport = true;
		modules.put(node.id, node);
		this.limitUpdate = Limit;
		this.fetchChronological = chronological;
		// A synchronous export asks for a full refresh. An asynchronous one keeps the existing
		// columns and fetches incrementally.
		this.asyncUpdateTable(!async);
	}
	
	public void setIsExport(boolean exp){
		isexport = exp;
	}

	/**
	 * Remove a module from the display.
	 * 
	 * @param node
	 *            Module node.
	 */
	public void removeModule(ArboNode node) {
		modules.remove(node.id);
		this.asyncUpdateTable(true);
	}

	/**
	 * Access number of modules.
	 * 
	 * @return Number of modules.
	 */
	public int getModuleCount() {
		return modinfos.size();
	}

	/**
	 * Access module information.
	 * 
	 * @return Module information for the module list (1 = module 1, ...).
	 */
	public ModuleInfo getModuleInfo(int i) {
		// Index is 1-based: i = 1 returns the first entry of modinfos.
		return modinfos.elementAt(i - 1);
	}

	/**
	 * Access module information.
	 * 
	 * @return Module information for the module list (0 = module 1, ...).
	 */
	public Vector<ModuleInfo> getModsInfo() {
		return modinfos;
	}

	/**
	 * Set extended view.
	 * 
	 * @param extended
	 *            Extended view.
	 */
	public void setExtendedView(boolean extended) {
		extendedView = extended;
		this.asyncUpdateTable(true);
	}

	private boolean showDeleted;

	/**
	 * Show deleted rows.
	 * 
	 * @param show
	 *            Show deleted rows.
	 */
	public void setShowDeleted(boolean show) {
		showDeleted = show;
		this.asyncUpdateTable(true);
	}

	/**
	 * Get extended view.
	 * 
	 * @return True for extended view.
	 */
	public boolean isExtendedView() {
		return extendedView;
	}

	/**
	 * Set milestone markers.
	 * 
	 * @param showmark
	 *            Milestones view.
	 */
	public void setShowMark(boolean showmark) {
		showMark = showmark;
		this.asyncUpdateTable(true);
	}

	/**
	 * Convert mapped info to column.
	 * 
	 * @param col
	 *            Column to fill in.
	 */
	private void setupColumn(ModuleTableModel.ColumnInfo col) {
		// Get column data.
		String name = col.name;
		FieldInfo fieldInfo = FieldInfo.get(name);

		// FieldInfo.get must resolve the name, since the result is used without a null check.
		col.width = fieldInfo.width;
		col.sname = fieldInfo.shortName;
		col.name = name;
		col.type = 0;
		col.subtype = CellImageMap.ImageMapType.NONE;
		col.sortable = true;
		col.tooltip = fieldInfo.tip;
		// Tooltip fallback order is the FieldInfo tip, then the bundle entry, then the raw column
		// name.
		if (col.tooltip == null) {
			try {
				col.tooltip = bundle.getString("TableColum.T." + col.name);
			} catch (MissingResourceException e) {
				col.tooltip = name;
			}
		}

		// Set formatting.
		if (fieldInfo.isIntColumn())
			col.type = 4;
		if (fieldInfo.type.equals("D"))
			col.type = 6;
		if (fieldInfo.type.equals("U"))
			col.type = 9;

		// Add some implementation hints.
		if (name.equals("SysAction")) {
			col.type = 1;
			col.subtype = CellImageMap.ImageMapType.ACTION;
			col.sortable = false;
		}
		if (name.equals("GsmEventCode")) {
			col.type = 1;
			col.subtype = CellImageMap.ImageMapType.GSMEVENT;
			col.sortable = false;
		}
		if (name.equals("AggregateAction")) {
			col.type = 1;
			col.subtype = CellImageMap.ImageMapType.AGACTION;
			col.sortable = false;
		}
		if (name.equals("SysStatus")) {
			col.type = 1;
			col.subtype = CellImageMap.ImageMapType.STATUS;
			col.sortable = false;
		}
		if (name.equals("GsmQuality")) {
			col.type = 1;
			col.subtype = CellImageMap.ImageMapType.RSSI;
			col.sortable = false;
		}
		if (name.equals("GpsHdop")) {
			col.type = 2;
			col.subtype = CellImageMap.ImageMapType.BTS;
			col.sortable = false;
		}
		if (name.equals("Attachment.Types")) {
			col.type = 1;
			col.subtype = CellImageMap.ImageMapType.ATTACHMENTS;
			col.sortable = false;
		}
		if (name.equals("Frame.Mark")) {
			col.type = 3;
			col.sortable = false;
		}
		if (name.equals("BootReason")) {
			col.type = 5;
		}
		if (name.equals("SysTime") || name.equals("CfgTime") || name.equals("Frame.Timestamp")) {
			col.type = 6;
		}
		if (name.equals("GsmNetwork")) {
			col.type = 7;
		}
		if (name.equals("IridiumExtreme.CCColor")) {
			col.type = 8;
		}
		
		if (name.equals("Scan.Ble")) {
			col.type = 10;
			col.sortable = false;
		}
		
		if (name.equals("StreetAddress")) {
			col.wrappable = true;
		}
	}

	/**
	 * Get class for column.
	 * 
	 * @param column
	 *            Column index.
	 * 
	 * @return Class for rendering this column.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		// Type codes follow ModuleTableModel.ColumnInfo.type. Types 0 and 7 fall through to
		// Object.
		ModuleTableModel.ColumnInfo cinfo = columns.elementAt(column);
		switch (cinfo.type) {
		case 4:
			return Integer.class;

		case 6:
		case 9:
			return Date.class;

		case 1:
		case 2:
			return CellImageMap.class;

		case 3:
			return MilestoneButton.class;

		case 5:
			return ReasonRenderer.Reason.class;

		case 8:
			return Color.class;
		
		case 10:
			return BleScanRenderer.BleScan.class;
		}

		return Object.class;
	}

	/**
	 * Get number of columns.
	 * 
	 * @return Number of columns.
	 */
	@Override
	public int getColumnCount() {
		return columns.size();
	}

	/**
	 * Get name of a column.
	 * 
	 * @param column
	 *            Column number.
	 * 
	 * @return Column name.
	 */
	@Override
	public String getColumnName(int column) {
		return columns.elementAt(column).name;
	}

	/**
	 * Get array of current column names.
	 * 
	 * @return Column names.
	 */
	public String[] getColumnNames() {
		String names[] = new String[getColumnCount()];
		for (int c = 0; c < getColumnCount(); c++)
			names[c] = getColumnName(c);

		return names;
	}

	/**
	 * Table data for current module. Cache set in here as soon as used (to make
	 * sure that current set can not be changed by background update thread
	 * anymore).
	 * 
	 * @param id
	 *            Module ID to use for current set.
	 * @return Current table data.
	 */
	final Vector<Vector<Object>> getCurrentData(String id) {

		// Default to single current module.
		if (id == null)
			id = currentSet;

		Vector<Vector<Object>> current = data.get(id);

		// If we have just one module, just use element already in list.
		if (current == null && data.size() > 0)
			current = data.entrySet().iterator().next().getValue();

		return current;
	}

	/**
	 * Get number of rows.
	 * 
	 * @return Number of rows.
	 */
	@Override
	public int getRowCount() {
		return getCurrentData(null).size();
	}

	/**
	 * Get number of rows for specific module.
	 * 
	 * @param id
	 *            Module ID.
	 */
	public int getRowCount(String id) {
		return getCurrentData(id).size();
	}

	/**
	 * Get maximal number of rows from all modules.
	 */
	public int getMaxRowCount() {
		int maxdata = 0;
		for (int i = 0; i < modinfos.size(); i++) {
			int mdata = getRowCount(modinfos.get(i).mid);
			if (mdata > maxdata) {
				maxdata = mdata;
			}
		}

		return maxdata;
	}

	/**
	 * Get cell value.
	 * 
	 * @param row
	 *            Row.
	 * @param column
	 *            Column.
	 * 
	 * @return Cell value.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		return getCurrentData(null).elementAt(row).elementAt(column);
	}

	/**
	 * Set a value at a cell.
	 * 
	 * @param value
	 *            Value to set.
	 * @param row
	 *            Row.
	 * @param column
	 *            Column.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		Vector<Vector<Object> > cur = getCurrentData(null);
		Vector currentelt = cur.elementAt(row);
		// If the row is shorter than the column index, the value is appended at the row's end
		// rather than placed at that index.
		if(currentelt.size() <= column ){
			Vector cur_elt = cur.elementAt(row);
			cur_elt.addElement(value);
		}else{
			Vector cur_elt = cur.elementAt(row);
			cur_elt.setElementAt(value, column);
		}
		
		fireTableCellUpdated(row, column);
	}

	/**
	 * Convert a string value to a table cell.
	 * 
	 * @param columns
	 *            Table column.
	 * @param rowinfo
	 *            Row information.
	 * @param value
	 *            Value to convert to a cell.
	 * @param col
	 *            Column index the value belongs to.
	 * 
	 * @return Cell value.
	 */
	public Object makeCell(Vector<ModuleTableModel.ColumnInfo> columns, RowInfo rowinfo, String value, int col) {
		// col indexes the given columns vector, meaning visible columns only, not the raw server
		// row.
		switch (columns.elementAt(col).type) {
		case 1:
			return new CellImageMap(rowinfo, columns.elementAt(col).subtype, Utilities.parseInt(value, 0), value);

		case 2:
			int res = 0;
			try {
				// Scaled by 100, so "1.25" gives 125. Unparsable input leaves 0.
				res = (int) (Double.parseDouble(value) * 100);
			} catch (Exception ex) {
			}
			return new CellImageMap(rowinfo, columns.elementAt(col).subtype, res, value);

		case 3:
			return new MilestoneButton(Utilities.parseInt(value, 0));

		case 4:
			return parseInt(value);

		case 6:
			// System seconds to Date, for example "60" gives 60000 + SystemToUnix ms.
			return new Date(1000L * (long) parseInt(value) + SystemToUnix);

		case 9:
			// Already Unix milliseconds, so no offset is applied.
			return new Date(Utilities.parseLong(value, 0));

		case 7:
			return new StringMap("NetType", Utilities.parseInt(value, 0));
		case 8:
			try {
				// Accepts the forms Color.decode understands, such as "#FF0000" or "0xFF0000".
				// Anything else gives a null cell.
				return Color.decode(value);
			} catch (Exception ex) {
				return null;
			}
			
		case 10:
			return new BleScanRenderer.BleScan(value);
		}

		return value;
	}

	/**
	 * Get all row information of a module.
	 * 
	 * @param id
	 *            Module ID.
	 */
	final Vector<RowInfo> getCurrentSet(String id) {
		// Default to single current module.
		if (id == null)
			id = currentSet;

		Vector<RowInfo> current = rowinfo.get(id);

		// If we have just one module, just use element already in list.
		if (current == null && rowinfo.size() > 0)
			current = rowinfo.entrySet().iterator().next().getValue();

		return current;
	}

	/**
	 * Get row information for a row.
	 */
	public RowInfo getRowInfo(int row) {
		Vector<RowInfo> current = getCurrentSet(null);

		if (current != null && current.size() > row)
			return current.elementAt(row);

		return null;
	}

	/**
	 * Get row information for a specfic module.
	 */
	public RowInfo getRowInfo(String id, int row) {
		Vector<RowInfo> current = getCurrentSet(id);

		if (current != null && current.size() > row)
			return current.elementAt(row);

		return null;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only the milestone column is editable, and only while markers are shown.
		if(showMark && (columns.elementAt(column).type == 3))
			return true;
		return false;
	}

	/**
	 * Async update of the table.
	 * 
	 * @param full
	 *            Full update required.
	 */
	public void asyncUpdateTable(boolean full) {
		// OR-ed in, so a pending full refresh is never downgraded by a later incremental request
		// before the thread picks it up.
		synchronized (async) {
			fullUpdate |= full;
		}
		updateRequired = true;
		// Cleared before waking the thread, so waitUpToDate blocks until this round completes
		// instead of returning on the previous result.
		clearUpToDate();
		synchronized (async) {
			async.notify();
		}
	}

	/**
	 * Update columns.
	 */
	protected void updateColumns() {
		// Cached cell data is discarded because its column layout no longer matches. The
		// background update refills it.
		data = new HashMap<String, Vector<Vector<Object>>>();
		data.put("all", new Vector<Vector<Object>>());
		
		int cols = colmodel.getColumnCount();
		int count;
		for (count = 0; count < columns.size(); count++) {
			TableColumn column;
			// Existing TableColumn objects are reused by position, and only missing ones are
			// created.
			if (count >= cols){
				column = new TableColumn();
				colmodel.addColumn(column);
			}
			
			else
				column = colmodel.getColumn(count);

			column.setModelIndex(count);
			column.setHeaderValue(columns.elementAt(count).sname);
			// Stored widths are unscaled. They are multiplied by MyLAF.fscale for display and
			// divided by it again in saveColumns.
			column.setPreferredWidth((int)(columns.elementAt(count).width * MyLAF.fscale));
			column.setWidth((int)(columns.elementAt(count).width * MyLAF.fscale));
		}

		// Trailing view columns beyond the model's column count are removed from the end.
		while (count < cols) {
			TableColumn column = colmodel.getColumn(count);
			colmodel.removeColumn(column);
			cols--;
		}
		this.fireTableStructureChanged();
		restoreSortable();
	}

	private void restoreSortable() {
		for (int c = 0; c < columns.size(); c++)
			sorter.setSortable(c, columns.elementAt(c).sortable);
	}

	// We update the progress indicator in the event thread.
	Runnable setWorking = new Runnable() {
		@Override
		public void run() {
			// Posted with invokeLater because updateTable runs on the background thread. Only the
			// event thread may touch the controller.
			ctrl.workAmount(-1.0);
		}
	};

	Runnable setNonWorking = new Runnable() {
		@Override
		public void run() {
			ctrl.workAmount(0.0);
		}
	};

	/**
	 * Reset field list text fields to default.
	 */
	protected String[] resetFieldList() {
		fieldList = null; // Always default.
		return getFieldList();
	}

	/**
	 * Reset column sizes.
	 */
	public void resetColumns() {
		String id = getColumnPrefs();
		if (id == null)
			return;

		// An empty preference has no "name=width" entry, so getCustomFieldList falls back to the
		// default columns for the module kind.
		TrackGW.Request.UserData.put(getColumnPrefs(), "");
		TrackGW.Request.Service.updateItemAttributes(TrackGW.Request.User.id, TrackGW.Request.UserData);
		asyncUpdateTable(true);
	}

	/**
	 * Save table information into user attributes.
	 */
	public void saveColumns(String[] fieldList) {
		// Too early to save anything.
		if (!upToDate)
			return;

		// Add columns.
		String prefs = "";
		String id = getColumnPrefs();
		if (id == null) {
			return;
		}

		Hashtable<String, Integer> sizes = new Hashtable<String, Integer>();

		if (table != null) {
			// Add all columns in the current table.
			for (int c = 0; c < colmodel.getColumnCount(); c++) {
				TableColumn column = colmodel.getColumn(c);
				ModuleTableModel.ColumnInfo info = columns.get(column.getModelIndex());
				// Width is stored unscaled. For example, 150 px at fscale 1.5 is saved as 100.
				info.width = (int)(column.getWidth() / MyLAF.fscale); // For persistance map to default size.
				
				// Format is a leading comma followed by name=width pairs, such as
				// ",SysTime=120,GpsSpeed=60".
				prefs += "," + info.name + "=" + info.width;
				sizes.put(info.name, info.width); // Keep for cross-module
													// update.
			}

			// Add all additional fields as required.
			if (fieldList != null) {
				// With a static field list, the saved order becomes that list's order. Fields not
				// in the current table get their default width from setupColumn.
				prefs = "";
				for (String field : fieldList) {
					Integer width = sizes.get(field);

					// New column!
					if (width == null) {
						ModuleTableModel.ColumnInfo ci = new ModuleTableModel.ColumnInfo();
						ci.name = field;
						ci.visible = true;
						setupColumn(ci);
						width = ci.width;
					}

					prefs += "," + field + "=" + width;
				}
			}

			// Write if different.
			String name = getColumnPrefs();
			String old = TrackGW.Request.UserData.get(name);
			// Writes to the service only when the string actually changed.
			if (old == null || !old.equals(prefs)) {
				TrackGW.Request.UserData.put(name, prefs);
				TrackGW.Request.Service.updateItemAttributes(TrackGW.Request.User.id, TrackGW.Request.UserData);
			}
		}

		// Update if required.
		if (fieldList != null) {
			asyncUpdateTable(true);
		}
	}

	/**
	 * Get current column list.
	 */
	public String[] getColumns() {
		Collection<? extends String> c = getCustomFieldList();
		return c.toArray(new String[] {});
	}

	/**
	 * Get filtered current column list.
	 */
	public String[] getVisibleColumns() {
		ArrayList<String> visible = new ArrayList<String>();
		for (String col : getCustomFieldList()) {
			if (isColumnVisible(col))
				visible.add(col);
		}
		return visible.toArray(new String[] {});
	}
	
	
	protected  Collection<? extends String> getCustomFieldList() {	
		
		// A vector.
		Vector<String> list = new Vector<String>();
		// Without modules there is no module kind and no preference key, so the list stays empty.
		if(modules.size() == 0)
			return list;
		
		// Short-cut: "remembered" set of columns.
		String id = getColumnPrefs();
		String prefs = TrackGW.Request.UserData.get(id);
		if (prefs != null) {
			// Only remembered names still known to FieldInfo are kept. Entries without '=' or
			// starting with '=' are skipped.
			for (String s : prefs.split(",")) {
				int pos;
				if ((pos = s.indexOf('=')) > 0) {
					// Short-cut: "remembered" column sizes.
					String name = s.substring(0, pos);
					FieldInfo fi = FieldInfo.get(name);
					if (fi != null) {
						list.add(name);
					}
				}
			}
		}
		
		// A non-empty remembered set wins completely over the defaults built below.
		if(list.size() > 0)
			return list;
		
		// The defaults depend on the kind of one module taken from the table. With several
		// modules, which one is used is not fixed.
		String modulekind = ModuleType.getTypeForItem(modules.elements().nextElement().item);
		boolean baLoRa = modulekind.equals("BaLoRa");
		list.add("SysTime");
		if (isExtendedView()) {
			list.add("Frame.Timestamp");
		}
		
		if(ModuleType.isIridiumExtreme(modulekind)){
			list.add("IridiumExtreme.CCColor");
			list.add("IridiumExtreme.CCName");
		}
		
		if (modulekind.equals("SimCard") || modulekind.equals("PicoBal"))
			list.add("AggregateAction");
		else
			list.add("SysAction");
		
		if ((isExtendedView() || !modulekind.equals("Balise"))) {
			list.add("GpsLatitude");
			list.add("GpsLongitude");
		}
		if (modulekind.equals("SmartPhone")) {
			
			list.add("GpsSpeed");
			list.add("Attachment.Types");
			
		} else if (modulekind.equals("SimCard")) {

			list.add("GpsRadius");

		} else if (modulekind.equals("PicoBal")) {

			list.add("GpsRadius");
			
			list.add(isExtendedView() ? "GsmCsq" : "GsmQuality");
			list.add(isExtendedView() ? "BatteryVoltage" : "BatteryLevel");
			list.add("ExternalVoltage");

		} else {
			// Standard TrackGW list.

			// Extended view.
			if (isExtendedView()) {
				list.add("GpsAltitude");
			}

			list.add("GpsHdop");
			list.add("GpsSv");
			list.add("GpsUs");
			list.add("GpsSpeed");
			list.add("GpsHeading");
			list.add("GpsTtf");
			list.add("GpsZone");

			list.add("SysStatus");
			if(baLoRa==false)
				list.add(isExtendedView() ? "GsmCsq" : "GsmQuality");
			list.add(isExtendedView() ? "BatteryVoltage" : "BatteryLevel");
			list.add("ExternalVoltage");
			list.add("AnaVoltage");
			
			if(modulekind.equals("Calumet")){
				list.add("Radio.RSSI");
				list.add("Sigfox.SeqNumber");
			}
			
			if(modulekind.equals("BaLoRa")){
				list.add("Radio.RSSI");
				list.add("Lora.Count");
				if (isExtendedView()) {
					list.add("Lora.SF");
					list.add("Lora.SNR");
					list.add("Lora.Gateway");
				}
			}

			if (modulekind.equals("Micro3G") || modulekind.equals("Connect")) {
				list.add("Temperature");
				if (isExtendedView()) {
					list.add("GsmNetwork");
				}
			}
		}

		// Show always if user not administrator.
		if (!TrackGW.check("As"))
			list.add("BootReason");
		
		if (isExtendedView()) {
			list.add("CfgTime");
		}

		// Added only for "As" users, so it never duplicates the BootReason added above.
		if (isExtendedView() && TrackGW.check("As") && baLoRa==false) {
			list.add("GsmMccName");
			list.add("GsmMncName");
			list.add("GsmLac");
			list.add("GsmCi");
			list.add("GsmTa");
			list.add("BootReason");
		}

		if (modulekind.equals("Micro3GSat") || modulekind.equals("PicoBal") || modulekind.equals("Calumet") || modulekind.equals("Connect"))
			list.add("Source");

		return list;
	}

	/**
	 * Ensure existence of some mandatory fields in field list.
	 */
	public void ensureField(Vector<String> list, String field, int index) {
		// Inserts only when absent. The caller advances index either way, so an existing field
		// keeps its position.
		if (!list.contains(field))
			list.insertElementAt(field, index);
	}

	/**
	 * Get list of fields that should be shown.
	 */
	protected String[] getFieldList() {
		// Static field list defined? Use this.
		if (fieldList != null)
			return fieldList;

		int index = 0;

		Vector<String> customFieldList = new Vector<String>();
		Collection<? extends String> c = getCustomFieldList();
		customFieldList.addAll(c);
		/**
		 * Add Module name.
		 */
		if (modules.size() > 1) {
			ensureField(customFieldList, "Module.Name", index++);
		}

		/**
		 * Add milestones.
		 */
		if (showMark) {
			ensureField(customFieldList, "Frame.Mark", index++);
			ensureField(customFieldList, "DistanceKm", index++);
			ensureField(customFieldList, "PointCount", index++);
		}

		/**
		 * Adjust table based on panels.
		 */
		for (PanelModule panel : TrackGW.Modules) {
			// Panels may add, remove or reorder displayed fields. The true flag distinguishes this
			// call from the one in deriveNeededColumns.
			panel.overrideTableFields(customFieldList, modinfos, extendedView, true);
		}

		String fields[] = new String[customFieldList.size()];
		customFieldList.copyInto(fields);

		return fields;
	}

	public double getBatteryPercent(double voltage) {
		double vMax = 4.1;
		// 0.45 V is the span from 3.65 V up to vMax.
		return (0.45 - (vMax - voltage)) * 100 / 0.45;
	}

	/** Current set of modules we operate on. */
	private String currentSet = "all";

	/** Chronological fetch. */
	private boolean fetchChronological;
	private Object updateEvent = new Object();
	private boolean upToDate = false;

	/**
	 * Update the table (fetch data and create table model).
	 * 
	 * @param refresh
	 *            Fetch complete data again.
	 */
	public void updateTable(boolean refresh) {
		try {
			SwingUtilities.invokeLater(setWorking);
			int expectedRows = 0;
			// Local copies, so a concurrent setFilterTime cannot change the window halfway through
			// a fetch.
			Date filterStart = filterTimeStart;
			Date filterStop = filterTimeEnd;
			// Incremental update?
			Vector<RowInfo> rows;
			// Incremental fetch: the window is derived from the dates of the first and last cached
			// rows. Export uses row dates, while display uses frame timestamps.
			if (refresh == false && (rows = getCurrentSet("all")).size() > 0) {
				// We just get all data after from the last set.
				RowInfo first = rows.get(0);
				Date oldFirst = isexport ? first.date:first.ts;
				
				RowInfo last = rows.get(rows.size() - 1);
				Date oldLast = isexport ? last.date:last.ts;

				if (fetchChronological == false) {
					if (filterStart == null) {
						// A one-second margin past the first cached row avoids fetching that row
						// again.
						filterStart = new Date(oldFirst.getTime() + 1 * 1000);
					} else {
						if (filterStop == null)
							filterStop = new Date(oldLast.getTime() - 1 * 1000);
						// A non-zero expectedRows makes new rows append at the end instead of
						// being inserted at the front.
						if (filterStop.before(oldLast))
							expectedRows = 1;
					}
				} else {
					if (filterStop == null) {
						filterStop = new Date(oldFirst.getTime() - 1 * 1000);
					} else {
						if (filterStart == null)
							filterStart = new Date(oldLast.getTime() + 1 * 1000);
						if (filterStart.after(oldLast))
							expectedRows = 1;
					}
				}
			}

			int limit = 0;
			// A row limit applies only to unbounded queries and to exports. A dated query fetches
			// the whole window.
			if ((filterStart == null && filterStop == null) || (isexport == true))
				limit = limitUpdate;

			// Data we want to get.
			Vector<ModuleInfo> newinfos = new Vector<ModuleInfo>();
			Enumeration<String> e = modules.keys();
			String elts[] = new String[modules.size()];
			int i = 0;
			while (e.hasMoreElements()) {
				elts[i++] = e.nextElement();
			}

			/**
			 * Adjust table based on panels.
			 */
			String fields[] = getFieldList();

			/**
			 * Call function to construct important fields.
			 */
			String[] avalaibleFields = deriveNeededColumns(fields);

			/**
			 * Load user info from saved session
			 */
			String colprefs = (TrackGW.Request == null || TrackGW.Request.UserData == null) ? null : TrackGW.Request.UserData
					.get(getColumnPrefs());
			
			if (colprefs == null) {
				colprefs = "";
			}

			Hashtable<String, Integer> savedColumns = new Hashtable<String, Integer>();
			for (String s : colprefs.split(",")) {
				int pos = s.indexOf('=');
				try {
					// Entries without '=' throw here and are ignored, including the empty entry
					// produced by the leading comma.
					savedColumns.put(s.substring(0, pos), Integer.parseInt(s.substring(pos + 1)));
				} catch (Exception ex) {
				}
			}

			ModuleTableModel.ColumnInfo[] tci = new ModuleTableModel.ColumnInfo[avalaibleFields.length];
			for (int j = 0; j < avalaibleFields.length; j++)
				tci[j] = new ModuleTableModel.ColumnInfo();

			/**
			 * Get the data.
			 */
			Map<String, String[][]> tables = null;
			/* Is a module selected ? */
			if (i > 0) {
				tables = TrackGW.Request.Service.getMultiTable(elts, avalaibleFields, filterStart, filterStop, limit, isexport
						|| (filterStart != null && filterStop != null), fetchChronological, null);
			}

			/**
			 * Create new columns.
			 */
			Hashtable<String, Integer> availableRequestLabels = new Hashtable<String, Integer>();
			for (int tein = 0; tein < avalaibleFields.length; tein++) {
				// Get info from request.

				tci[tein].visible = tein < fields.length;

				tci[tein].name = avalaibleFields[tein];

				if ((!TrackGW.check("As")) && (tci[tein].name.equals("BootReason")))
					tci[tein].visible = false;

				if (tci[tein] == null)
					System.out.println("tci[ti]==null:" + tein);

				// Vector pointer to the finalrow;
				availableRequestLabels.put(tci[tein].name, tein);
			}

			/**
			 * Copy column information. Possibly with update.
			 */
			Vector<ModuleTableModel.ColumnInfo> columns = this.columns;
			// Full refresh: the new column set is built here and swapped in on the event thread.
			// updateTable waits for that swap before making cells against it.
			if (refresh) {
				final Vector<ModuleTableModel.ColumnInfo> vcolumns = new Vector<ModuleTableModel.ColumnInfo>();

				for (int tein = 0; tein < fields.length; tein++) {
					if (tci[tein].visible == false)
						continue;

					setupColumn(tci[tein]);

					if (savedColumns.containsKey(tci[tein].name)) {
						tci[tein].width = savedColumns.get(tci[tein].name);
					}

					vcolumns.add(tci[tein]);
				}
				
				columns = vcolumns;

				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						ModuleTableModel.this.columns = vcolumns;
						updateColumns();
					}
				});
			}

			/**
			 * On the fly variables.
			 */
			Integer liLatitude = availableRequestLabels.get("GpsLatitude");
			Integer liLongitude = availableRequestLabels.get("GpsLongitude");
			Integer liId = availableRequestLabels.get("Module.Number");
			Integer liLimit = availableRequestLabels.get("Frame.Id");
			Integer liMcc = availableRequestLabels.get("GsmMcc");
			Integer liMnc = availableRequestLabels.get("GsmMnc");
			Integer liLac = availableRequestLabels.get("GsmLac");
			Integer liCi = availableRequestLabels.get("GsmCi");
			Integer liAltitude = availableRequestLabels.get("GpsAltitude");
			Integer liCDate = availableRequestLabels.get("CfgTime");
			Integer liAction = availableRequestLabels.get("SysAction");
			Integer liArea = availableRequestLabels.get("GpsArea");
			Integer liDop = availableRequestLabels.get("GpsDop");
			Integer liSv = availableRequestLabels.get("GpsSv");
			Integer liUs = availableRequestLabels.get("GpsUs");
			Integer liSpeed = availableRequestLabels.get("GpsSpeed");
			Integer liHeading = availableRequestLabels.get("GpsHeading");
			Integer liTTF = availableRequestLabels.get("GpsTtf");
			Integer liVBatt = availableRequestLabels.get("BatteryVoltage");
			Integer lExt = availableRequestLabels.get("ExternalVoltage");
			Integer liStatus = availableRequestLabels.get("SysStatus");
			Integer liDate = availableRequestLabels.get("SysTime");
			Integer liTS = availableRequestLabels.get("Frame.Timestamp");
			Integer liCSQ = availableRequestLabels.get("GsmCsq");
			Integer indexReason = availableRequestLabels.get("BootReason");
			Integer liSurroundings = availableRequestLabels.get("GsmSurroundings");
			Integer liBeacons = availableRequestLabels.get("SensorBeacons");
			Integer liAddress = availableRequestLabels.get("StreetAddress");
			Integer liDelete = availableRequestLabels.get("Deleted");
			Integer liBtsId = availableRequestLabels.get("BtsId");
			Integer lGsmLat = availableRequestLabels.get("GsmLatitude");
			Integer lGsmLon = availableRequestLabels.get("GsmLongitude");
			Integer liGsmRad = availableRequestLabels.get("GsmRadius");
			Integer liGpsRad = availableRequestLabels.get("GpsRadius");
			Integer liSigfox = availableRequestLabels.get("Sigfox.Station");
			Integer liDTime = availableRequestLabels.get("StopMove.StopDuration");
			
			Integer liLoraLat = availableRequestLabels.get("Lora.Latitude");
			Integer liLoraLon = availableRequestLabels.get("Lora.Longitude");
			Integer liLoraRad = availableRequestLabels.get("Lora.Radius");

			/*
			 * We will not switch over directly as being modified then loaded we
			 * load every thing in seperated Module lists and then set it at the
			 * end of the background load.
			 */
			final Map<String, Vector<RowInfo>> finalrowinfo = new HashMap<String, Vector<RowInfo>>();
			final Map<String, Vector<Vector<Object>>> finaldata = new HashMap<String, Vector<Vector<Object>>>();

			/**
			 * Full refreh (new columns): create new dataset.
			 */
			if (refresh) {
				// A full refresh builds fresh row sets. An incremental update copies the existing
				// vectors and extends the copies.
				finalrowinfo.put("all", new Vector<RowInfo>());
				finaldata.put("all", new Vector<Vector<Object>>());
			}

			/*
			 * If it is an update we need to copy from the old rowInfo (Cause we
			 * want every one to update)
			 */
			else {
				for (Map.Entry<String, Vector<RowInfo>> en : rowinfo.entrySet())
					finalrowinfo.put(en.getKey(), new Vector<RowInfo>(en.getValue()));
				for (Map.Entry<String, Vector<Vector<Object>>> en : data.entrySet())
					finaldata.put(en.getKey(), new Vector<Vector<Object>>(en.getValue()));
			}

			for (String modid : elts) {

				/**
				 * Finally store the data.
				 */
				ModuleInfo modinfo = new ModuleInfo(null, modid);
				newinfos.add(modinfo);
				String trows[][];

				if ((trows = tables.get(modid)) != null) {
					/*
					 * Loading data!
					 */

					Vector<RowInfo> finalrow;

					Vector<Vector<Object>> finaldatarow;

					if ((finalrow = finalrowinfo.get(modid)) == null) {
						finalrow = new Vector<RowInfo>();
						finalrowinfo.put(modid, finalrow);
					}

					if ((finaldatarow = finaldata.get(modid)) == null) {
						finaldatarow = new Vector<Vector<Object>>();
						finaldata.put(modid, finaldatarow);
					}

					for (int r = 0; r < trows.length; r++) {
						String row[] = trows[r];
						
						// Accumulate track.
						Hashtable<String, String> fullRow = new Hashtable<String, String>();

						// Map table row.
						for (int c = 0; c < row.length; c++) {

							// The server row follows avalaibleFields order, so tci[c] names the
							// value at row[c].
							fullRow.put(tci[c].name, row[c] == null ? "" : row[c]);

						}

						// Create row object.
						RowInfo rowinfo = new RowInfo();
						rowinfo.fullRow = fullRow;

						rowinfo.loc.lat = Utilities.parseDouble(row[liLatitude.intValue()], 0);
						rowinfo.loc.lon = Utilities.parseDouble(row[liLongitude.intValue()], 0);
						rowinfo.alt = parseDouble(row[liAltitude.intValue()]);
						rowinfo.loc.precision = (int)(liGpsRad != null ? Utilities.parseDouble(row[liGpsRad.intValue()], 0) : 0);
						// A position of exactly 0,0 counts as no fix. The location sources are
						// tried in order: GPS 'P', then cell 'C', then Lora 'L'.
						rowinfo.locType = (rowinfo.loc.lat == 0 && rowinfo.loc.lon == 0) ? '\0' : 'P';

						/* id of this position. */
						rowinfo.id = parseInt(row[liId.intValue()]);
						rowinfo.mid = modid;
						rowinfo.tid = row[liLimit.intValue()];
						rowinfo.loc.mcc = Utilities.parseInt(row[liMcc.intValue()], 0);
						rowinfo.loc.mnc = Utilities.parseInt(row[liMnc.intValue()], 0);
						
						rowinfo.loc.lac = Utilities.parseInt(row[liLac.intValue()], 0);
						rowinfo.loc.ci = Utilities.parseInt(row[liCi.intValue()], 0);
						rowinfo.loc.btsId = Utilities.parseInt(row[liBtsId.intValue()], 0);
						
						if (rowinfo.loc.btsId != 0 && rowinfo.locType == '\0') {
							rowinfo.loc.lat = Utilities.parseDouble(row[lGsmLat.intValue()], 0);
							rowinfo.loc.lon = Utilities.parseDouble(row[lGsmLon.intValue()], 0);
							rowinfo.loc.precision = liGsmRad != null ? Utilities.parseInt(row[liGsmRad.intValue()], 0) : 0;
							rowinfo.locType = (rowinfo.loc.lat == 0 && rowinfo.loc.lon == 0) ? '\0' : 'C';
						}
						
						// Only Lora.Radius is checked, so requesting it implies Lora.Latitude and
						// Lora.Longitude are requested too.
						if(liLoraRad != null) {
							if(rowinfo.locType == '\0') {
								rowinfo.loc.lat = Utilities.parseDouble(row[liLoraLat.intValue()], 0);
								rowinfo.loc.lon = Utilities.parseDouble(row[liLoraLon.intValue()], 0);
								rowinfo.loc.precision = (int) Utilities.parseDouble(row[liLoraRad.intValue()], 0);
								rowinfo.locType = (rowinfo.loc.lat == 0 && rowinfo.loc.lon == 0) ? '\0' : 'L';
							}
						}
						
						// The station number is parsed as hexadecimal.
						rowinfo.loc.sigfoxStation = Utilities.parseInt(row[liSigfox.intValue()], 16, 0);

						// Various information.
						if (liAddress != null)
							rowinfo.loc.address = row[liAddress.intValue()];
						if (liCDate != null)
							rowinfo.cdate = new Date(1000L * (long) Utilities.parseInt(row[liCDate.intValue()], 0) + SystemToUnix);
						// Missing or unparsable action and stop-duration values default to 10.
						rowinfo.as = liAction != null ? Utilities.parseInt(row[liAction.intValue()], 10) : 10;
						rowinfo.dtime = liDTime != null ? Utilities.parseInt(row[liDTime.intValue()], 10) : 10;
						rowinfo.area = liArea != null ? row[liArea.intValue()] : "";
						rowinfo.loc.tainfo = liSurroundings != null ? row[liSurroundings.intValue()] : "";
						rowinfo.loc.bcninfo = liBeacons != null ? row[liBeacons.intValue()] : "";
						rowinfo.dop = liDop != null ? Utilities.parseDouble(row[liDop.intValue()], 0) : 0;
						rowinfo.sv = liSv != null ? Utilities.parseInt(row[liSv.intValue()], 0) : 0;
						rowinfo.su = liUs != null ? Utilities.parseInt(row[liUs.intValue()], 0) : 0;
						rowinfo.speed = liSpeed != null ? Utilities.parseDouble(row[liSpeed.intValue()], -1) : -1.0;
						rowinfo.hdg = liHeading != null ? Utilities.parseDouble(row[liHeading.intValue()], -1) : -1.0;
						rowinfo.ttf = liTTF != null ? Utilities.parseInt(row[liTTF.intValue()], 0) : 0;
						rowinfo.vbatt = liVBatt != null ? parseDouble(row[liVBatt.intValue()]) : 0.0;
						rowinfo.vdc = lExt != null ? parseDouble(row[lExt.intValue()]) : 0.0;
						rowinfo.status = liStatus != null ? Utilities.parseInt(row[liStatus.intValue()], 0) : 0;
						if (liDelete != null)
							rowinfo.deleted = Utilities.parseInt(row[liDelete.intValue()], 0) != 0;
						if (liDate != null)
							rowinfo.date = new Date((long) Utilities.parseInt(row[liDate.intValue()], 0) * 1000
									+ SystemToUnix);
						if (liTS != null)
							rowinfo.ts = new Date((long) Utilities.parseInt(row[liTS.intValue()], 0) * 1000 + SystemToUnix);
						if (liCSQ != null)
							rowinfo.csq = Utilities.parseInt(row[liCSQ.intValue()], 0);
						if (indexReason != null)
							rowinfo.rebootError = Utilities.parseInt(row[indexReason.intValue()], 0) > 0;

						rowinfo.sn = "";
						// If the serial lookup fails, the exception is printed and the row keeps
						// an empty serial.
						try {
							rowinfo.sn = modinfo.meta.getString("Module.SN");
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						rowinfo.moduleId = modinfo.mid;

						// Add to full row set and modify row index.
						if (expectedRows != 0) {
							finalrow.add(rowinfo);
						} else {
							// Inserting at r puts the fetched rows in front of the cached ones
							// while keeping server order among themselves.
							finalrow.add(r, rowinfo);
						}

						// Add result row.
						Vector<Object> newrow = new Vector<Object>();

						// Save row information.
						int xc = 0;
						for (int c = 0; c < row.length; c++) {
							if (tci[c].visible) {
								// Cells are built against the local column set, which already
								// holds the new columns after a full refresh.
								newrow.add(makeCell(columns, rowinfo, row[c], xc++));
							}
						}

						// Add it finally
						if (expectedRows != 0)
							finaldatarow.add(newrow);
						else
							finaldatarow.add(r, newrow);

						// Interactive incremental updates keep at most 1000 rows. Rows from index
						// 1000 to the end are dropped after each insert.
						if (!refresh && !isexport && finaldatarow.size() > 1000) {
							finaldatarow.setSize(1000);
							finalrow.setSize(1000);
						}
					}
				}
			}

			modinfos = newinfos;

			/**
			 * Create mfl (multirow) table for more than one module.
			 */
			if (modinfos.size() != 1) {
				Vector<RowInfo> finalrow = new Vector<RowInfo>();
				finalrowinfo.put("all", finalrow);
				Vector<Vector<Object>> finaldatarow = new Vector<Vector<Object>>();
				finaldata.put("all", finaldatarow);
				for (int j = 0; j < elts.length; j++) {
					Vector<RowInfo> modrow = finalrowinfo.get(elts[j]);
					if (modrow != null && modrow.size() > 0) {
						finalrow.add(modrow.get(0));
						finaldatarow.add(finaldata.get(elts[j]).get(0));
					}
				}
			} else {

				finalrowinfo.put("all", finalrowinfo.get(modinfos.get(0).mid));
				finaldata.put("all", finaldata.get(modinfos.get(0).mid));
			}

			final boolean fullRefresh = refresh;

			// The new sets are swapped in and the view notified on the event thread.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					rowinfo = finalrowinfo;
					data = finaldata;
					if (fullRefresh) {
						fireTableStructureChanged();
						restoreSortable();
					} else {
						fireTableDataChanged();
					}
				}
			});

			// Only for a single module outside export, and only when the server supplied no street
			// address.
			if (modinfos.size() == 1 && !isexport && liAddress == null) {
				RowInfo.resolveRows(this.getCurrentSet(null), 0, 1);
				RowInfo.resolveRows(this.getCurrentSet(null), 5, 0);
			}

			// Mark as updated.
			synchronized (updateEvent) {
				// Set under the lock that waitUpToDate waits on.
				upToDate = true;
				updateEvent.notify();
			}

			if (isexport == false){
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						eventHandler.handleEvent("Table.Load", null);
					}
				});
			}
		} catch (Exception ex) {
			// A failure ends this pass with the rows it had; waitUpToDate's callers are still
			// woken, or they would wait for ever. The working indicator is reset below.
			ex.printStackTrace();
			synchronized (updateEvent) {
				upToDate = true;
				updateEvent.notify();
			}
		}

		SwingUtilities.invokeLater(setNonWorking);
	}

	/**
	 * Column preferences to load / save per column.
	 * 
	 * @return Column preferences.
	 */
	public String getColumnPrefs() {
		if(modules.size() == 0)
			return null;
		
		// Example keys are "user.columnSizes.extended.multi" and "user.columnSizes.normal."
		// followed by the module type.
		String exview = isExtendedView() ? "extended" : "normal";
		// Multi or single module?
		if (modules.size() > 1)
			exview += ".multi";

		if (modules.size() == 1)
			exview += "." + ModuleType.getTypeForItem(modules.elements().nextElement().item);

		return "user.columnSizes." + exview;
	}

	/**
	 * Remove rows from table model view.
	 */
	public void removeRows(final int firstrow, final int lastrow) {
		try {
			// Runs on the event thread and blocks the caller until the rows are gone, so the view
			// never sees a half-trimmed set.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					// The range is inclusive: removing rows 1000 to 1004 deletes 5 rows, each time
					// at index firstrow.
					int removed = lastrow - firstrow + 1;
					while (removed > 0) {
						getCurrentData(null).removeElementAt(firstrow);
						getCurrentSet(null).removeElementAt(firstrow);
						removed--;
					}

					fireTableDataChanged();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private String[] deriveNeededColumns(String[] fields) {

		if (modules.size() != 0)
			ModuleType.getTypeForItem(modules.elements().nextElement().item);

		// These fields are always requested so that updateTable can build RowInfo even when they
		// are not displayed.
		String fieldSet[] = { "Module.Number", "Frame.Id", "GpsLatitude", "GpsLongitude", "GpsAltitude", "CfgTime", "GsmMcc",
				"GsmMnc", "GsmLac", "GsmCi", "BtsId", "GsmSurroundings", "GsmLatitude", "GsmLongitude", "GsmRadius", "Sigfox.Station",
				"Frame.Timestamp", "SysTime", "SensorBeacons", "BatteryVoltage", "DeltaTime", "SysAction", "StopMove.StopDuration" };

		Vector<String> set = new Vector<String>();
		int xj = 0;
		for (xj = 0; xj < fieldSet.length; xj++)
			set.add(fieldSet[xj]);

		if (showDeleted) {
			set.add("Deleted");
		}

		/**
		 * Adjust table based on panels.
		 */
		for (PanelModule panel : TrackGW.Modules) {
			panel.overrideTableFields(set, modinfos, extendedView, false);
		}
		/**
		 * Exclude already defined fields.
		 */
		for (String fdt : fields)
			set.remove(fdt);

		int ti = 0;
		String avalaibleFields[] = new String[fields.length + set.size()];
		System.arraycopy(fields, 0, avalaibleFields, 0, fields.length);

		ti = fields.length;

		for (String fdt : set)
			avalaibleFields[ti++] = fdt;

		return avalaibleFields;
	}

	public int parseInt(String s) {
		return Utilities.parseInt(s, 0);
	}

	public double parseDouble(String s) {
		return Utilities.parseDouble(s, 0);
	}

	/**
	 * Background update of the table model.
	 */
	@Override
	public void run() {
		while (true) {
			boolean fullRefresh;
			synchronized (async) {
				// The loop re-checks the flag, guarding against spurious wakeups. An interrupt
				// ends the thread.
				while (!updateRequired) {
					try {
						async.wait();
					} catch (InterruptedException ie) {
						// Quit it!
						return;
					}
				}
				updateRequired = false;
				fullRefresh = fullUpdate;
				// Cleared before the update runs, so a full request arriving during the fetch is kept
				// for the next pass.
				fullUpdate = false; // unset until new trigger received.
			}
			updateTable(fullRefresh);
			// Chronological fetching applies to a single pass only.
			this.fetchChronological = false;
		}
	}

	/**
	 * Get current filter time.
	 * 
	 * @return Current time filter (0 = beginning, 1 = end).
	 */
	public Date[] getFilterTime() {
		return new Date[] { filterTimeStart, filterTimeEnd };
	}

	/**
	 * Time filter used.
	 * 
	 * @return True for time filter being used.
	 */
	public boolean hasFilterTime() {
		if (filterTimeStart != null || filterTimeEnd != null)
			return true;

		return false;
	}

	/**
	 * Set current row filter to use.
	 * 
	 * @param filter
	 *            Row filter to use or null to remove the current filter.
	 */
	public void setFilter(RowFilter<TableModel, Integer> filter) {
		try {
			// Null is replaced by the nullFilter sentinel, which hasRowFilter treats as no filter.
			sorter.setRowFilter(filter == null ? TableFilters.nullFilter : filter);
		} catch (NullPointerException e) {
			// Ignored.
		}
	}

	/**
	 * Get current row filter. This may be null!
	 * 
	 * @return Current row filter.
	 */
	public RowFilter<TableModel, Integer> getCurrentFilter() {
		return (RowFilter<TableModel, Integer>) sorter.getRowFilter();
	}

	/**
	 * Test if any filter is used.
	 * 
	 * @return True for filter being active.
	 */
	public boolean isFiltered() {
		if(hasFilterTime() == true || hasRowFilter() == true)
			return true;
		return false;
	}

	/**
	 * Any row filter active?
	 * 
	 * @return True if row filter is used.
	 */
	public boolean hasRowFilter() {
		if (sorter.getRowFilter() != null && sorter.getRowFilter() != TableFilters.nullFilter)
			return true;

		return false;
	}

	/**
	 * Get filter type.
	 * 
	 * @return, 0 = Start, 1 = Stop, 2 = Config, 3 = Position, -1 = none
	 */
	public int getFilterType() {
		// Compares by identity against the shared TableFilters instances. An equal but separate
		// filter returns -1.
		if (sorter.getRowFilter() == TableFilters.startFilter)
			return 0;
		else if (sorter.getRowFilter() == TableFilters.stopFilter)
			return 1;
		else if (sorter.getRowFilter() == TableFilters.configFilter)
			return 2;
		else if (sorter.getRowFilter() == TableFilters.posFilter)
			return 3;
		else
			return -1;
	}

	/**
	 * Clear up to data flag. Can be used to determine new consistent dates
	 * which are different from the old ones.
	 */
	public void clearUpToDate() {
		synchronized (updateEvent) {
			upToDate = false;
		}
	}

	/**
	 * Is the model up-to-date?
	 * 
	 * @return True if the table is up-to-date as last data was received.
	 */
	public boolean isUpToDate() {
		return upToDate;
	}

	/**
	 * Wait for table model to be up-to-date (all data received from server).
	 */
	public void waitUpToDate() {
		synchronized (updateEvent) {
			while (!upToDate) {
				try {
					updateEvent.wait();
				} catch (InterruptedException iex) {
					// An interrupt returns early, possibly before the model is up to date.
					break;
				}
			}
		}
	}

	/**
	 * Set field list.
	 * 
	 * @param fieldList
	 *            Field to use for table.
	 */
	public void setFieldList(String[] fieldList) {
		this.fieldList = fieldList;
	}

	public boolean isWrappable(int col){
		// col is a model column index.
		return columns.elementAt(col).wrappable;
	}

	/**
	 * Column information modeled from TrackGWRequest to allow overriding of sname.
	 */
	public static class ColumnInfo extends TrackGWRequest.TableColumnInfo {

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

		protected ColumnInfo() {
		}

		/**
		 * Hidden columns are fetched for row data but never shown.
		 */
		public boolean visible=true;
		public boolean wrappable=false;

	}

	/**
	 * Table header handler. Used to associate tool tips for headers.
	 */
	public static class TableHeader extends JTableHeader {

		private static final long serialVersionUID = 1L;
		final ModuleTableModel model;
		/**
		 * Construct table header.
		 */
		public TableHeader(ModuleTableModel ctr, TableColumnModel model) {
			super(model);
			this.model = ctr;
		}

		/**
		 * Get tool tip based on current column index.
		 */
		@Override
		public String getToolTipText(MouseEvent e) {
			String tip = "";
			Point p = e.getPoint();
			// The view column is mapped to its model index, so tooltips stay correct after the user
			// reorders columns.
			int column = columnModel.getColumnIndexAtX(p.x);

			// Outside any column the tip is an empty string.
			if (column < 0 || column >= columnModel.getColumnCount())
				return tip;

			int realIndex = columnModel.getColumn(column).getModelIndex();
			return model.columns.elementAt(realIndex).tooltip;
		}

	}
}
