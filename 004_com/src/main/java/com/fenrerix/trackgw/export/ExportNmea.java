/*
 * Writes one GPRMC sentence per requested view row to a text file, with time and date formatted in
 * GMT. initialize sets the time zones and opens the writer, output builds and checksums each
 * sentence, and finish closes the file; map images are ignored.
 */
package com.fenrerix.trackgw.export;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.trackgw.table.ModuleTable;
import com.fenrerix.trackgw.table.ModuleTableModel;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.Icon;
import javax.swing.JTable;

public class ExportNmea extends ExportEngine {
	private SimpleDateFormat timeFormat= new SimpleDateFormat("HHmmss");
	private SimpleDateFormat dateFormat= new SimpleDateFormat("ddMMyy");
	private FileWriter fos;
	private ModuleTable moduleTable;

	@Override
	public void outputMap(BufferedImage image) { }

	@Override
	public boolean initialize(Object modtable, File destfile, ExportFormat eFormat) {
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			fos = new FileWriter(destfile);
			moduleTable= (ModuleTable)modtable;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int output(int maxRowsPage) {
		try {
			JTable table= moduleTable.getTable();
			for(int rowIndex = 0; rowIndex < maxRowsPage; rowIndex++) {
				int row= table.convertRowIndexToModel(rowIndex);
				RowInfo rowInfo= ((ModuleTableModel)table.getModel()).getRowInfo(row);
				
				String nmea= "";
				
				// A product of zero means one of the coordinates is exactly 0, and such a row is
				// written as a void fix with empty position fields.
				if(rowInfo.loc.lat * rowInfo.loc.lon != 0) {
					// NMEA coordinates are degrees*100 + decimal minutes
					double lat= Math.abs(rowInfo.loc.lat), lon= Math.abs(rowInfo.loc.lon);
					// For example, latitude 48.8566 gives 48*100 + 0.8566*60 = 4851.396, written
					// "4851.396", and longitude 2.3522 gives 221.132, padded by %09.3f to
					// "00221.132"; the signs go into the N/S and E/W letters instead.
					double nmeaLat= (lat - Math.floor(lat)) * 60 + Math.floor(lat) * 100;
					double nmeaLon= (lon - Math.floor(lon)) * 60 + Math.floor(lon) * 100;
					nmea+= "A," +
							String.format(Locale.ROOT, "%08.3f",nmeaLat) +"," +
							(rowInfo.loc.lat < 0 ?"S,":"N,")+
							String.format(Locale.ROOT, "%09.3f",nmeaLon) +"," +
							(rowInfo.loc.lon < 0 ?"W":"E");
				} else {
					nmea+="V,,,,";
				}
				
				// Speed is divided by 1.852 to turn km/h into knots, so 37.04 becomes "020.0"; the
				// trailing ",," leaves the magnetic variation fields empty.
				String nmeaFix= "GPRMC,"+timeFormat.format(rowInfo.date)+","+nmea+","+
						String.format(Locale.ROOT, "%05.1f",rowInfo.speed/1.852)+
						","+String.format(Locale.ROOT, "%05.1f",rowInfo.hdg)+
						","+dateFormat.format(rowInfo.date)+",,"		;		
				// The checksum is the XOR of every character between $ and *, which is why nmeaFix
				// leaves out the $; it is printed as two uppercase hex digits.
				int checksum= 0;
				for(int i= 0; i < nmeaFix.length(); i++) {
					checksum ^= nmeaFix.charAt(i);
				}
				fos.append("$"+nmeaFix+"*"+String.format("%02X", checksum) + "\r\n");
			}
			return maxRowsPage;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public boolean finish() {
		try {
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String getName() { return bundle.getString("Export.Nmea.Title"); }

	@Override
	public Icon getIcon() {	return ImageLoader.createImageIcon("nmea.png"); }
	
	@Override
	public String getFileExtension() {	return "txt"; }

	@Override
	public String getFileType() { return bundle.getString("Export.Nmea.File"); }

	@Override
	public boolean initialize(Object modtable, File destfile, ExportFormat eformat, List<String> fields) {
		return initialize(modtable, destfile, eformat);
	}
}
