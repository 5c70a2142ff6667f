// Stand-in for the decision-analysis host that loads the 006 Excel links plug-in (see README).
package com.dradalia.treeagepro.dlink;

import com.dradalia.treeagepro.report.TextReport;

import java.io.File;
import java.util.Arrays;

/**
 * Example host (stand-in): loads the Excel links plug-in by name as the host program does and
 * runs its jobs on a workbook. The example workbook (example/links.xlsx) holds the names Rate,
 * Amount, Interest (=Rate*Amount) and Table (a 2x3 block).
 * Usage: LinksExample workbook report
 */
public class LinksExample
{
	public static void main(String[] args) throws Exception
	{
		DynamicLinksProvider links = (DynamicLinksProvider) Class
			.forName("com.dradalia.treeagepro.dlink.excel.DynamicLinksProvider").getDeclaredConstructor().newInstance();
		System.out.println(links.getApplicationName() + " links for " + Arrays.toString(links.getDocumentExtensions()));

		links.startApplication(false);
		links.openWorkbook(args[0]);
		System.out.println("Ranges: " + links.getAllRangesNames(true));
		System.out.println("Interest " + links.getCellText("Interest") + " = " + links.getCellValue("Interest"));

		links.setCellValue("Rate", 0.1);
		links.setCellValue(2, 2, 2000);
		System.out.println("Rate 0.1, Amount 2000: Interest = " + links.getCellValue("Interest"));
		links.setCellText("Interest", "=Rate*Amount/2");
		links.setCellText(1, 4, "=B3+1");
		System.out.println("D1 " + links.getCellText("D1") + " = " + links.getCellValue("D1"));

		System.out.println("Table[2,3] = " + links.getCellValueOffset("Table", 2, 3));
		System.out.println("Table = " + Arrays.deepToString(links.getCellValues("Table")));
		System.out.println("Column 28 = " + links.intToSpreadsheetColumnReference(28) + ", column XFD = "
			+ links.spreadsheetColumnReferenceToInt("XFD") + ", row 5 column 3 = " + links.makeSpreadsheetCellReference(5, 3, true));

		TextReport report = new TextReport();
		report.addRow("Interest", String.valueOf(links.getCellValue("Interest")));
		File out = new File(args[1]);
		links.exportTextReport(report, out, "Links example", null, "example network");
		System.out.println("Report written to " + out);
		links.quitApplication();
	}
}
