/*
 * Creating a Report opens and closes a writer on the file, which creates it or truncates it to
 * empty; running the worker builds a ModuleTable on a background thread.
 */
package com.fenrerix.trackgw.table;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.SwingWorker;

public class Report extends SwingWorker<Void, Void> {

	public Report(File file) {

		FileWriter outputStream;

		try {
			outputStream = new FileWriter(file);
			outputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected Void doInBackground() throws Exception {
		new ModuleTable();
		return null;
	}

}
