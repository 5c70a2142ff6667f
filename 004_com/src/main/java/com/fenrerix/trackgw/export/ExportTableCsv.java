/*
 * Writes the table as UTF-8 comma-separated text. initialize opens the file and, unless
 * setSephdr(false) was called first, writes a BOM and a sep=, line. The first output call writes
 * the model's column names as a header, and every call then writes the requested rows through
 * getDisplayable. finish closes the file and clears headerWritten so the same instance can start a
 * new export.
 */
package com.fenrerix.trackgw.export;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.trackgw.table.MilestoneButton;
import com.fenrerix.trackgw.table.ModuleTable;
import com.fenrerix.trackgw.table.ModuleTableModel;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.Icon;
import javax.swing.JTable;

public class ExportTableCsv extends ExportEngine {
	
	private SimpleDateFormat dateFormat= new SimpleDateFormat("dd/MM/yy HH:mm:ss");
	private OutputStreamWriter fos;
	private FileOutputStream fos_init;
	private ModuleTable moduleTable;
	private boolean headerWritten= false;
	private boolean sephdr= true;
	private boolean nullifyStopSpeed= false;
	/**
	 * Model index of the last header named GpsSpeed, or -1 when there is none or nullifying is
	 * off; it is set when the header is written.
	 */
	private int stopSpeedColumn;
	
	public void setNullifyStopSpeed(boolean nullifyStopSpeed) {
		this.nullifyStopSpeed= nullifyStopSpeed;
	}
	
	public void setSephdr(boolean sephdr) {
		this.sephdr = sephdr;
	}
	
	/**
	 * Without this call, dates are formatted in the default time zone.
	 */
	protected void useGMT() {
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	@Override
	public boolean initialize(Object modtable, File destfile, ExportFormat eFormat) {
		try {
			fos_init = new FileOutputStream(destfile);
			fos = new OutputStreamWriter(fos_init, "UTF-8");
			if(sephdr) {
				fos.append((char)0xfeff);
				fos.append("sep=,\r\n");
			}
			moduleTable= (ModuleTable)modtable;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean initialize(Object modtable, File destfile, ExportFormat eFormat, List<String> fields) {
		return initialize(modtable, destfile, eFormat);
	}
	
	@Override
	public void outputMap(BufferedImage bim) { }

	@Override
	public int output(int maxRowsPage) {
		try {
			JTable table= moduleTable.getTable();
			if(!headerWritten) {
				table= moduleTable.getTable();
				String[] colHdrs= ((ModuleTableModel)table.getModel()).getColumnNames();
				stopSpeedColumn= -1;
				// An empty column list writes no header line, but rows are still written.
				if(colHdrs.length > 0) {
					fos.append(colHdrs[0]);
					if(nullifyStopSpeed && colHdrs[0].equals("GpsSpeed")) stopSpeedColumn= 0;
					for(int cc=1; cc < colHdrs.length; cc++) {
						fos.append(","+colHdrs[cc]);
						if(nullifyStopSpeed && colHdrs[cc].equals("GpsSpeed")) stopSpeedColumn= cc;
					}
					fos.append("\r\n");
				}
				headerWritten= true;
			}
			// Rows come from view indexes 0 to maxRowsPage-1 mapped to the model, and every model
			// column is written, which matches the header.
			for(int i= 0; i < maxRowsPage; i++) {
				ModuleTableModel mtable= (ModuleTableModel)table.getModel();
				int row= table.convertRowIndexToModel(i);
				fos.append(""+getDisplayable(table, row, 0));
				for(int j= 1; j < mtable.getColumnCount(); j++) {
					fos.append(","+getDisplayable(table, row, j));
				}
				fos.append("\r\n");
			}
			return maxRowsPage;
		} catch (IOException e) {
			e.printStackTrace();
		}			
		return 0;
	}
	
	/**
	 * Builds one cell: null gives an empty string, a Date goes through dateFormat, a
	 * MilestoneButton gives its value, and anything else uses toString.
	 */
	private String getDisplayable(JTable table, int row, int column) {
		Object value;
		ModuleTableModel mtable;
		mtable= (ModuleTableModel)table.getModel();
		value= mtable.getValueAt(row, column);
		if(nullifyStopSpeed && stopSpeedColumn == column) {
			RowInfo rowInfo= mtable.getRowInfo(row);
			// In the speed column, rows whose as is 2 or 5 are written as "0" whatever their
			// stored speed.
			if(rowInfo.as == 2 || rowInfo.as == 5) {
				value= "0";
			}
		}
		if(value == null) return "";
		String svalue= value.toString();
		if(value instanceof Date) {
			svalue= dateFormat.format(value);
		}
		if(value instanceof MilestoneButton) {
			svalue= ""+((MilestoneButton)value).getValue();			
		}
		// Values are not quoted, so commas become colons to keep the columns aligned; for example,
		// "1,5" is written as "1:5".
		return svalue.replace(',', ':');
	}

	@Override
	public boolean finish() {
		try {
			fos.close();
			fos_init.close();
			headerWritten= false;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String getName() { return bundle.getString("Export.Csv.Title"); }

	@Override
	public Icon getIcon() {	return ImageLoader.createImageIcon("table.png"); }
	
	@Override
	public String getFileExtension() {	return "csv"; }

	@Override
	public String getFileType() { return bundle.getString("Export.Csv.File"); }
	
	@Override
	public boolean canChooseColumns() { return true; }

}
