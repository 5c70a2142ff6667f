// Stand-in for the decision-analysis host that loads the 006 Excel links plug-in (see README).
package com.dradalia.treeagepro.ui.util;

import com.dradalia.treeagepro.report.TextReport;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Stand-in for the host's spreadsheet writer: writes a workbook file with Apache POI (.xlsx by
 * its name, else .xls) and opens a file with the desktop's application for it.
 */
public class ExcelWriter
{
	private final File file;

	private Workbook workbook;

	public ExcelWriter(File file)
	{
		this.file = file;
	}

	/** Title in the first row, the network in the second, a blank row, then the report's rows. */
	public void writeTextReport(TextReport report, String title, String network)
	{
		workbook = file.getName().toLowerCase().endsWith(".xlsx") ? new XSSFWorkbook() : new HSSFWorkbook();
		Sheet sheet = workbook.createSheet("Report");
		sheet.createRow(0).createCell(0).setCellValue(title);
		sheet.createRow(1).createCell(0).setCellValue(network);
		int r = 3;
		for (String[] cells : report.getRows())
		{
			Row row = sheet.createRow(r++);
			for (int c = 0; c < cells.length; c++)
			{
				row.createCell(c).setCellValue(cells[c]);
			}
		}
	}

	public void store() throws IOException
	{
		try (OutputStream out = new FileOutputStream(file))
		{
			workbook.write(out);
		}
		workbook.close();
	}

	public void openInExcel() throws IOException
	{
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
		{
			throw new IOException("No application to open " + file);
		}
		Desktop.getDesktop().open(file);
	}
}
