// Stand-in for the decision-analysis host that loads the 006 Excel links plug-in (see README).
package com.dradalia.treeagepro.dlink;

import com.dradalia.treeagepro.report.TextReport;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the host's dynamic-links plug-in interface: the members its Excel provider
 * implements. Rows and columns are 1-based.
 */
public interface DynamicLinksProvider
{
	String getContentTypeId();

	String getApplicationName();

	String getClipboardName();

	String[] getDocumentExtensions();

	void startApplication(boolean visible);

	void quitApplication();

	void showApplication();

	String getClipboardFieldName(String[] names);

	String getClipboardFileName(String title);

	void run(String macro);

	void openWorkbook(String name);

	boolean selectWorkbook(String selectedWorkbook) throws Exception;

	int maxColumns();

	List<String> getAllRangesNames(boolean reset);

	String getCellText(String rangeName);

	double getCellValue(String fieldName);

	double getCellValueOffset(String fieldName, int row, int col);

	double[][] getCellValues(String fieldName);

	boolean setCellText(String fieldName, String value);

	boolean setCellText(int row, int column, String value);

	boolean setCellTextOffset(String fieldName, int row, int column, String value);

	String intToSpreadsheetColumnReference(int col);

	int spreadsheetColumnReferenceToInt(String col);

	String makeSpreadsheetCellReference(int row, int column, boolean absolute);

	boolean setCellValue(String fieldName, double value);

	boolean setCellValue(int row, int column, double value);

	void exportTextReport(TextReport rep, File f, String title, String note, String selectedNetwork) throws Exception;
}
