package com.dradalia.treeagepro.dlink.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.treeagepro.report.TextReport;
import com.dradalia.treeagepro.util.WrappedException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The provider's jobs, run against the Excel stand-in (stubs/excel) on workbooks written here.
 */
class DynamicLinksProviderTest
{
	@TempDir
	Path dir;

	private final DynamicLinksProvider links = new DynamicLinksProvider();

	private String book;

	private String second;

	@BeforeEach
	void writeWorkbooks() throws Exception
	{
		try (Workbook wb = new XSSFWorkbook())
		{
			Sheet s = wb.createSheet("Sheet1");
			name(wb, "Rate", "Sheet1!$A$1");
			name(wb, "Err", "Sheet1!$B$1");
			name(wb, "Label", "Sheet1!$B$2");
			name(wb, "Cell", "Sheet1!$C$5");
			name(wb, "Block", "Sheet1!$A$6:$B$7");
			name(wb, "Const", "0.05");
			name(wb, "Other", "Sheet2!$B$2");
			cell(s, 0, 0).setCellValue(2);
			cell(s, 1, 0).setCellValue(3);
			cell(s, 2, 0).setCellFormula("A1*A2");
			cell(s, 0, 1).setCellFormula("1/0");
			cell(s, 1, 1).setCellValue("text");
			cell(s, 4, 2).setCellValue(7);
			cell(s, 5, 0).setCellValue(1);
			cell(s, 5, 1).setCellValue(2);
			cell(s, 6, 0).setCellValue(3);
			cell(s, 6, 1).setCellValue(4);
			cell(wb.createSheet("Sheet2"), 1, 1).setCellValue(42);
			book = save(wb, "links.xlsx");
		}
		try (Workbook wb = new XSSFWorkbook())
		{
			cell(wb.createSheet("Sheet1"), 0, 0).setCellValue(100);
			second = save(wb, "second.xlsx");
		}
	}

	private static void name(Workbook wb, String name, String refersTo)
	{
		org.apache.poi.ss.usermodel.Name n = wb.createName();
		n.setNameName(name);
		n.setRefersToFormula(refersTo);
	}

	private static org.apache.poi.ss.usermodel.Cell cell(Sheet s, int row, int col)
	{
		Row r = s.getRow(row) != null ? s.getRow(row) : s.createRow(row);
		return r.createCell(col);
	}

	private String save(Workbook wb, String file) throws Exception
	{
		File f = dir.resolve(file).toFile();
		try (OutputStream out = new FileOutputStream(f))
		{
			wb.write(out);
		}
		return f.getPath();
	}

	@Test
	void quitDropsTheSessionSoTheNextOpenReadsTheFileAgain()
	{
		links.startApplication(false);
		links.showApplication();
		links.openWorkbook(book);
		links.setCellValue("A1", 10);
		links.quitApplication();

		links.openWorkbook(book);
		assertEquals(2, links.getCellValue("A1"));
	}

	@Test
	void openingTheSameWorkbookAgainReusesIt()
	{
		links.openWorkbook(book);
		links.setCellValue("A1", 10);
		links.openWorkbook(book);
		assertEquals(10, links.getCellValue("A1"));
	}

	@Test
	void aSecondWorkbookIsReadFromItselfAndSelectWorkbookSwitchesByName() throws Exception
	{
		links.openWorkbook(book);
		links.openWorkbook(second);
		assertEquals(100, links.getCellValue("A1"));
		assertEquals(List.of(), links.getAllRangesNames(false));

		assertTrue(links.selectWorkbook("LINKS.XLSX"));
		assertEquals(2, links.getCellValue("A1"));
		// the names listed are the selected workbook's
		assertEquals(42, links.getCellValue("Other"));
		// An unknown name keeps the selected workbook.
		assertTrue(links.selectWorkbook("none.xlsx"));
		assertEquals(2, links.getCellValue("A1"));
		// No name: the workbook Excel has active, the last one opened.
		assertTrue(links.selectWorkbook(null));
		assertEquals(100, links.getCellValue("A1"));
	}

	@Test
	void anOpenWorkbookWhosePathIsPartOfTheRequestedOneIsNotUsed() throws Exception
	{
		File xls = dir.resolve("links.xls").toFile();
		java.nio.file.Files.copy(new File(second).toPath(), xls.toPath());
		links.openWorkbook(xls.getPath());
		links.openWorkbook(book);
		assertEquals(2, links.getCellValue("A1"));
	}

	@Test
	void selectWorkbookFailsBeforeExcelIsStarted()
	{
		Exception e = assertThrows(Exception.class, () -> links.selectWorkbook("links.xlsx"));
		assertEquals("Can't select workbook links.xlsx", e.getMessage());
	}

	@Test
	void allRangesNamesLeaveOutNamesOfConstantsAndAreKeptUntilReset()
	{
		links.openWorkbook(book);
		List<String> names = links.getAllRangesNames(true);
		assertEquals(List.of("Rate", "Err", "Label", "Cell", "Block", "Other"), names);
		assertSame(names, links.getAllRangesNames(false));
		assertEquals(names, links.getAllRangesNames(true));
	}

	@Test
	void readsTextValuesAndBlocksByAddressAndName()
	{
		links.openWorkbook(book);
		assertEquals("=A1*A2", links.getCellText("A3"));
		assertEquals("2", links.getCellText("Rate"));
		assertEquals(6, links.getCellValue("A3"));
		assertEquals(3, links.getCellValueOffset("Rate", 2, 1));
		assertEquals(4, links.getCellValueOffset("Block", 2, 2));
		assertArrayEquals(new double[][] { { 1, 2 }, { 3, 4 } }, links.getCellValues("Block"));
	}

	@Test
	void rangesOnAnotherSheetAreFoundByNameAndBySheetAddress()
	{
		links.openWorkbook(book);
		assertEquals(42, links.getCellValue("Other"));
		assertEquals(42, links.getCellValue("Sheet2!$B$2"));
		assertEquals("Sheet not found", assertThrows(IllegalArgumentException.class,
			() -> links.getCellValue("Sheet9!$B$2")).getMessage());
		assertEquals("Field not found: Nowhere", assertThrows(IllegalArgumentException.class,
			() -> links.getCellValue("Nowhere")).getMessage());
	}

	@Test
	void cellsThatHoldNoNumberFail()
	{
		links.openWorkbook(book);
		assertTrue(assertThrows(RuntimeException.class, () -> links.getCellValue("Err")).getMessage()
			.startsWith("Cannot calculate \"Err\": Error "));
		assertTrue(assertThrows(RuntimeException.class, () -> links.getCellValueOffset("Rate", 1, 2)).getMessage()
			.startsWith("Cannot calculate \"Rate[1,2]\": Error "));
		assertEquals("Type unsupported: class java.lang.String",
			assertThrows(UnsupportedOperationException.class, () -> links.getCellValue("Label")).getMessage());
		assertThrows(UnsupportedOperationException.class, () -> links.getCellValues("A1:B1"));
	}

	@Test
	void writesTextAndValuesByNameAndByRowAndColumn()
	{
		links.openWorkbook(book);
		assertTrue(links.setCellText("Rate", "5"));
		assertEquals(15, links.getCellValue("A3"));
		assertTrue(links.setCellText(2, 1, "=A1+1"));
		assertEquals("=A1+1", links.getCellText("A2"));
		assertEquals(30, links.getCellValue("A3"));

		assertTrue(links.setCellValue("Rate", 4));
		assertEquals(20, links.getCellValue("A3"));
		assertTrue(links.setCellValue(2, 1, 1.5));
		assertEquals(6, links.getCellValue("A3"));

		assertFalse(links.setCellTextOffset("Rate", 1, 1, "9"));
		assertEquals(4, links.getCellValue("Rate"));
	}

	@Test
	void columnAndCellReferences()
	{
		assertEquals(16384, links.maxColumns());
		assertEquals("A", links.intToSpreadsheetColumnReference(1));
		assertEquals("AB", links.intToSpreadsheetColumnReference(28));
		assertEquals("XFD", links.intToSpreadsheetColumnReference(16384));
		assertEquals(1, links.spreadsheetColumnReferenceToInt("A"));
		assertEquals(27, links.spreadsheetColumnReferenceToInt("aa"));
		assertEquals(16384, links.spreadsheetColumnReferenceToInt("XFD"));
		assertEquals("C5", links.makeSpreadsheetCellReference(5, 3, false));
		assertEquals("$C$5", links.makeSpreadsheetCellReference(5, 3, true));
	}

	@Test
	void badColumnReferencesAreRefused()
	{
		assertThrows(IllegalArgumentException.class, () -> links.intToSpreadsheetColumnReference(0));
		assertThrows(IllegalArgumentException.class, () -> links.intToSpreadsheetColumnReference(16385));
		assertThrows(IllegalArgumentException.class, () -> links.spreadsheetColumnReferenceToInt(""));
		assertThrows(IllegalArgumentException.class, () -> links.spreadsheetColumnReferenceToInt("A1"));
	}

	@Test
	void clipboardFileAndFieldNames()
	{
		links.openWorkbook(book);
		assertEquals("links.xlsx", links.getClipboardFileName("[links.xlsx]Sheet1"));
		assertEquals("Cell", links.getClipboardFieldName(new String[] { "Excel", "[links.xlsx]Sheet1", "R5C3" }));
	}

	@Test
	void badClipboardLinksAreRefused()
	{
		links.openWorkbook(book);
		assertThrows(IllegalArgumentException.class, () -> links.getClipboardFileName(null));
		assertThrows(IllegalArgumentException.class,
			() -> links.getClipboardFieldName(new String[] { "Word", "[links.xlsx]Sheet1", "R5C3" }));
		// A cell that no name refers to.
		assertThrows(IllegalArgumentException.class,
			() -> links.getClipboardFieldName(new String[] { "Excel", "[links.xlsx]Sheet1", "R1C3" }));
	}

	@Test
	void anUnknownMacroIsLoggedNotThrown()
	{
		links.startApplication(false);
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try
		{
			links.run("NoSuchMacro");
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(log.toString().contains("Cannot run the macro 'NoSuchMacro'"), log.toString());
	}

	@Test
	void exportTextReportWritesAWorkbook() throws Exception
	{
		TextReport report = new TextReport();
		report.addRow("EV", "12.5");
		File f = dir.resolve("report.xlsx").toFile();
		links.exportTextReport(report, f, "Title", "note", "net");

		try (Workbook wb = WorkbookFactory.create(f))
		{
			Sheet s = wb.getSheetAt(0);
			assertEquals("Title", s.getRow(0).getCell(0).getStringCellValue());
			assertEquals("net", s.getRow(1).getCell(0).getStringCellValue());
			assertEquals("12.5", s.getRow(3).getCell(1).getStringCellValue());
		}
	}

	@Test
	void workbooksThatCanNotBeOpenedThrowWrappedException()
	{
		String missing = dir.resolve("missing.xlsx").toString();
		assertTrue(assertThrows(WrappedException.class, () -> links.openWorkbook(missing)).getMessage()
			.startsWith("Unable to open workbook " + missing));
		// Reading before any workbook was opened.
		assertThrows(WrappedException.class, () -> links.getCellValue("A1"));
	}
}
