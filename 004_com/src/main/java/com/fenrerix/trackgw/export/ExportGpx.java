package com.fenrerix.trackgw.export;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.trackgw.table.ModuleTable;
import com.fenrerix.trackgw.table.ModuleTableModel;
import com.fenrerix.trackgw.table.RowInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Writes the table rows as one GPX 1.1 track, one point per row with a position.
 */
public class ExportGpx extends ExportEngine {
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	private OutputStreamWriter fos;
	private ModuleTable moduleTable;

	@Override
	public boolean initialize(Object modtable, File destfile, ExportFormat eFormat) {
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			fos = new OutputStreamWriter(new FileOutputStream(destfile), "UTF-8");
			moduleTable = (ModuleTable)modtable;
			fos.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
					+ "<gpx version=\"1.1\" creator=\"NeoTrackGW\" xmlns=\"http://www.topografix.com/GPX/1/1\">\r\n"
					+ "<trk><trkseg>\r\n");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int output(int maxRowsPage) {
		try {
			JTable table = moduleTable.getTable();
			for(int rowIndex = 0; rowIndex < maxRowsPage; rowIndex++) {
				int row = table.convertRowIndexToModel(rowIndex);
				RowInfo rowInfo = ((ModuleTableModel)table.getModel()).getRowInfo(row);
				// Rows without a position (either coordinate 0) give no point, as in the NMEA export
				if(rowInfo.loc.lat * rowInfo.loc.lon == 0) continue;
				fos.append("<trkpt lat=\"" + rowInfo.loc.lat + "\" lon=\"" + rowInfo.loc.lon + "\"><ele>" + rowInfo.alt + "</ele>");
				if(rowInfo.date != null) fos.append("<time>" + timeFormat.format(rowInfo.date) + "</time>");
				fos.append("</trkpt>\r\n");
			}
			return maxRowsPage;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public boolean finish() {
		// The writer is closed whether or not the last writes succeed.
		try (OutputStreamWriter writer = fos) {
			fos.append("</trkseg></trk>\r\n</gpx>\r\n");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String getName() { return bundle.getString("Export.Gpx.Title"); }

	@Override
	public Icon getIcon() { return ImageLoader.createImageIcon("gpx.png"); }

	@Override
	public String getFileExtension() { return "gpx"; }

	@Override
	public String getFileType() { return bundle.getString("Export.Gpx.File"); }

	@Override
	public boolean initialize(Object modtable, File destfile, ExportFormat eformat, List<String> fields) {
		return initialize(modtable, destfile, eformat);
	}
}
