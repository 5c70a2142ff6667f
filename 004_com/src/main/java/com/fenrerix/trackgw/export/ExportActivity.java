package com.fenrerix.trackgw.export;

import com.fenrerix.trackgw.table.ExportTask;

import java.io.File;
import java.util.List;

/**
 * Base of the exports of a folder's items rather than a module's frames. ExportTask passes
 * itself as the table, then calls output(0) once and finish.
 */
public abstract class ExportActivity extends ExportEngine {

	protected ExportTask task;
	protected File destfile;
	protected List<String> fields;

	@Override
	public boolean initialize(Object task, File destfile, ExportFormat eFormat) {
		return initialize(task, destfile, eFormat, null);
	}

	@Override
	public boolean initialize(Object task, File destfile, ExportFormat eFormat, List<String> fields) {
		this.task = (ExportTask) task;
		this.destfile = destfile;
		this.fields = fields;
		return true;
	}

	/**
	 * Reports the progress, 0 to 100, to the task's listeners.
	 */
	protected void progress(int value) {
		if (task != null)
			task.setPro(value);
	}
}
