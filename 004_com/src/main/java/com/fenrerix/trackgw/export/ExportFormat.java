package com.fenrerix.trackgw.export;

import java.awt.print.PageFormat;

/**
 * Options of one export.
 */
public class ExportFormat {
	/** PageFormat.PORTRAIT or PageFormat.LANDSCAPE */
	public int pageOrientation = PageFormat.PORTRAIT;
	public boolean exportMap = false;
	public boolean exportTable = true;
	/** Rows handed to the engine at once; an engine may set its own, e.g. the rows of a page */
	public int chunkSize = 100;
	/** Oldest frames first */
	public boolean chronological = true;
}
