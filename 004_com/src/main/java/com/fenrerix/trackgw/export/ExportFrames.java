package com.fenrerix.trackgw.export;

import com.fenrerix.neotrack.dto.TDataFrame;

import java.io.File;
import java.util.List;

/**
 * Base of the exports that write a module's raw frames instead of the table. ExportTask calls
 * initialize with the module id, output with each page of frames, then finish.
 */
public abstract class ExportFrames extends ExportEngine {

	public abstract boolean initialize(File destfile, ExportFormat eFormat, String moduleId);

	public abstract void output(List<TDataFrame> frames);

	/** Frame exports take no table */
	@Override
	public boolean initialize(Object modtable, File destfile, ExportFormat eFormat) {
		return false;
	}

	@Override
	public boolean initialize(Object modtable, File destfile, ExportFormat eFormat, List<String> fields) {
		return false;
	}

	@Override
	public int output(int maxRowsPage) {
		return 0;
	}
}
