package com.fenrerix.trackgw.export;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Base of the exports offered by the module table and the management panel. ExportTask
 * initializes an engine with the table (or itself, for activity exports), the target file and
 * the options, hands it rows with output and ends with finish.
 */
public abstract class ExportEngine {

	/** The default bundle, read by the engines for their names and file types */
	protected static ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

	public abstract boolean initialize(Object modtable, File destfile, ExportFormat eFormat);

	/**
	 * @param fields The columns picked for the export
	 */
	public abstract boolean initialize(Object modtable, File destfile, ExportFormat eFormat, List<String> fields);

	/**
	 * Writes the first maxRowsPage rows of the table.
	 * 
	 * @return The number of rows written; 0 ends the export
	 */
	public abstract int output(int maxRowsPage);

	public abstract boolean finish();

	public abstract String getName();

	public abstract Icon getIcon();

	/**
	 * @return The file extension, without the dot
	 */
	public abstract String getFileExtension();

	/**
	 * @return The file type shown by the file chooser
	 */
	public abstract String getFileType();

	/**
	 * Receives the map image when the export includes the map.
	 */
	public void outputMap(BufferedImage image) {
	}

	public boolean isOrientable() {
		return false;
	}

	public boolean canExportMap() {
		return false;
	}

	public boolean canChooseColumns() {
		return false;
	}

	/**
	 * Lets the engine change the list of the exported columns.
	 */
	public void filterFields(List<String> fields) {
	}

	/**
	 * @param moduleType The type of the selected module, or null
	 * @return Whether the engine is offered for it
	 */
	public boolean isAvailable(String moduleType) {
		return true;
	}
}
