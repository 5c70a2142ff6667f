/*
 * Drives an Excel instance through JNA's COM bindings to read and write named or addressed cells.
 * The application, the chosen workbook and its active sheet are held in fields. startApplication
 * or checkApp creates or revives Excel, and openWorkbook or selectWorkbook picks a workbook. The
 * cell getters and setters then call checkWorkbook, which reopens the last workbook by name if its
 * COM handle has gone stale. Range lookups go through getRange, which caches COM ranges per name
 * and falls back to sheet-qualified addresses and workbook names.
 */
package com.dradalia.treeagepro.dlink.excel;

import com.sun.jna.platform.win32.COM.COMException;
import com.sun.jna.platform.win32.COM.util.Factory;
import com.sun.jna.platform.win32.COM.util.office.excel.AddIn;
import com.sun.jna.platform.win32.COM.util.office.excel.AddIns;
import com.sun.jna.platform.win32.COM.util.office.excel.ComExcel_Application;
import com.sun.jna.platform.win32.COM.util.office.excel.ComIApplication;
import com.sun.jna.platform.win32.COM.util.office.excel.ComIRange;
import com.sun.jna.platform.win32.COM.util.office.excel.ComIWorkbook;
import com.sun.jna.platform.win32.COM.util.office.excel.ComIWorkbooks;
import com.sun.jna.platform.win32.COM.util.office.excel.ComIWorksheet;
import com.sun.jna.platform.win32.COM.util.office.excel.ComIWorksheets;
import com.sun.jna.platform.win32.COM.util.office.excel.Name;
import com.sun.jna.platform.win32.COM.util.office.excel.Names;
import com.sun.jna.platform.win32.OaIdl;
import com.sun.jna.platform.win32.WinDef;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.report.TextReport;
import com.dradalia.treeagepro.ui.util.ExcelWriter;
import com.dradalia.treeagepro.util.WrappedException;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.util.CellReference;
import org.eclipse.osgi.util.NLS;

@SuppressWarnings({ "unused", "deprecation" })
public class DynamicLinksProvider implements com.dradalia.treeagepro.dlink.DynamicLinksProvider
{
	// Set only through setApplication, so that setting null also clears the workbook and sheet
	// handles derived from it.
	private ComIApplication application;

	// Chosen by useBook or selectWorkbook; cleared when Excel is quit or fails the liveness check
	// in checkApp.
	private ComIWorkbook workbook;

	// Sheet against which getRange first resolves plain addresses and names.
	private ComIWorksheet sheet;

	// Lower-cased full name recorded by useBook; checkWorkbook passes it back to openWorkbook to
	// reconnect.
	private String workbookName;

	// Set once startApplication completes; appOk(true) clears it when Excel no longer answers a
	// visibility call.
	private boolean applicationOk;
	
	// Ranges stored by getCellValueOffset, keyed by field name; replaced with a new map whenever a
	// workbook is opened or selected.
	private Map<String, ComIRange> ranges;
	
	// Memoised result of getAllRangesNames; null means it must be rebuilt from the workbook's
	// Names collection.
	private ArrayList<String> rangesNames;

	// Filled lazily by getActiveWorkbook.
	private ComIWorkbook activeWorkbook;

	private ComIWorkbooks workbooks;

	// Filled lazily by getActiveSheet, so it must be reset whenever the workbook changes.
	private ComIWorksheet activeSheet;

	// Ranges resolved by getRange, keyed by the exact string passed in; each hit is revalidated
	// with a COM call before use.
	private final Map<String, ComIRange> rangesCache = new HashMap<String, ComIRange>();

	@Override
	public String getContentTypeId()
	{
		return "com.dradalia.dlink.excel";
	}

	@Override
	public String getApplicationName()
	{
		return "Excel";
	}

	@Override
	public String getClipboardName()
	{
		return "Excel";
	}

	@Override
	public String[] getDocumentExtensions()
	{
		return SystemUtils.getFileExtensions(getContentTypeId());
	}

	// =========================================================================

	@Override
	public void startApplication(boolean visible)
	{
		/**
		 * Check if there is already application running ?
		 */
		if (!appOk(true))
		{
			// appOk(true) probes an existing instance; if the probe fails, the stale handles are
			// dropped so a new instance is created below.
			quitApplication();
		}

		if (!applicationOk || getApplication() == null)
		{
			try
			{
				Factory factory = new Factory();

				setApplication(factory
					.createObject(ComExcel_Application.class).queryInterface(ComIApplication.class));

				// Excel is made visible before the add-in is reloaded, and is hidden afterwards
				// only if it reports itself hidden; so a call with false can still leave it
				// visible.
				getApplication().setVisible(true);

				loadAddinsCarefully();

				if (!getApplication().getVisible())
				{
					getApplication().setVisible(visible);
				}

			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}

		// Also reached when an existing working instance was reused.
		applicationOk = true;
	}

	@Override
	public void quitApplication()
	{
		// Excel itself is not closed: it is left visible for the user, and only the handles held
		// here are released.
		workbook = null;
		
		if (getApplication() != null)
		{
			try
			{
				getApplication().setVisible(true);
			}
			catch (Exception e)
			{}
		}
		setApplication(null);
	}

	@Override
	public void showApplication()
	{
		try
		{
			getApplication().setVisible(true);
		}
		catch (COMException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	// =========================================================================

	@Override
	public String getClipboardFieldName(String[] names)
	{
		checkWorkbook();

		// names must hold exactly three parts: the clipboard name "Excel", a "[file]sheet" title,
		// and an R1C1 cell reference.
		if ((names == null || names.length != 3) || (!getClipboardName().equals(names[0])))
		{
			throw new IllegalArgumentException("Invalid clipboard link");
		}

		// Drops the bracketed file part, so "[Book1.xlsx]Sheet1" gives "Sheet1".
		String sheetName = names[1].substring(names[1].indexOf(']') + 1); 
		String row = names[2].substring(1, names[2].indexOf('C'));
		// names[2] is in R1C1 form: for "R5C3", row gets the digits "5" and the number
		// after 'C' becomes the letter "C", giving "Sheet1!$C$5".
		String range = sheetName + "!$" + CellReference.convertNumToColString( Integer.parseInt(names[2].substring( names[2].indexOf('C') + 1)) -1 ) + "$" + row;
		
		try
		{
			// Returns the defined name attached to that cell; any COM failure while resolving it
			// surfaces as IllegalArgumentException.
			return getRange(range).getName().getName();
		}
		catch (COMException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	// First 'word' inside square brackets.
	@Override
	public String getClipboardFileName(String title)
	{
		if (title == null)
		{
			throw new IllegalArgumentException("Invalid clipboard link");
		}

		// The title must contain ']'; "[Book1.xlsx]Sheet1" gives "Book1.xlsx".
		return title.substring(0, title.indexOf(']')).replaceAll("\\[", "");
	}
	
	
	@Override
	public void run(String macro)
	{
		try
		{
			getApplication().Run(macro);
		}
		catch (COMException e)
		{
			// COM failures of the macro are logged and swallowed, so callers receive no signal.
			LoggingUtil.getLog().error("", e);
		}

	}

	@Override
	public synchronized void openWorkbook(String name)
	{
		// Both caches are cleared first, so no range from the previous workbook survives, even if
		// opening fails.
		rangesCache.clear();
		rangesNames = null;
		
		try
		{
			// back off if we can't find the workbook file
			File excelFile = new File(name);
			if (!excelFile.canRead())
			{
				// An unreadable file is turned into an exception so it ends in the same
				// WrappedException as COM failures.
				throw new IOException();
			}

			// check/bring-up the Excel app
			checkApp(true);

			try
			{
				ranges = new HashMap<String, ComIRange>();
				rangesNames = null;
				String fName = name.toLowerCase();

				// Excel's Workbooks collection is 1-based. The active workbook is tried first,
				// then each open workbook, and only if none matches is the file opened.
				long cnt = getWorkbooks().getCount();

				if (cnt > 0)
				{
					if (useBook(getActiveWorkbook(), fName))
					{
						return;
					}
					for (int i = 1; i <= cnt; i++)
					{
						if (useBook(getWorkbooks().Item(i), fName))
						{
							return;
						}
					}
				}
				useBook(getWorkbooks().Open(name), fName);

			}
			catch (COMException e)
			{
				// Releases the handles so the next call starts Excel afresh.
				quitApplication();
				throw e;
			}
		}
		catch (Exception e)
		{
			throw new WrappedException("Unable to open workbook " + name
				+ ". Check the links preferences to confirm the location of the correct source spreadsheet. Files may have been moved or new files been installed.", e);
		}
	}

	/**
	 * fName must be in lower case
	 * 
	 * @param book
	 * @param fName
	 * @return
	 */
	private boolean useBook(ComIWorkbook book, String fName)
	{
		String name = "";
		try
		{
			name = book.getFullName().toLowerCase();
		}
		catch (COMException e)
		{}

		// A workbook matches if its lower-cased full name equals fName, ends with it, or fName's
		// path ends with its path.
		if (!name.equals(fName) && !name.endsWith(fName))
		{
			// Example: fName "c:\data\model.xlsx" and a reported full name of "model.xlsx" fail
			// the first test but match here.
			File a = new File(fName);
			File b = new File(name);
			if (!a.getPath().endsWith(b.getPath()))
			{
				return false;
			}
		}

		workbook = book;
		// The cached active sheet belongs to the previously used workbook.
		activeSheet = null;
		sheet = getActiveSheet();
		// Recorded so that checkWorkbook can reopen this same workbook later.
		workbookName = name;
		return true;
	}

	public File defaultOpenFile(String path)
	{
		// Hands the file to ExcelWriter.openInExcel rather than to the COM instance held here; an
		// IOException is only logged, and the File is returned either way.
		File f = new File(path);
		try
		{
			new ExcelWriter(f).openInExcel();
		}
		catch (IOException e)
		{
			LoggingUtil.getLog().error("", e);
		}
		return f;
	}

	@Override
	public boolean selectWorkbook(String selectedWorkbook) throws Exception
	{
		try
		{
			// Unlike openWorkbook, Excel is not started here; appOk(false) only reports whether
			// startApplication has completed.
			if (!appOk(false))
			{
				throw new Exception("excel_app_not_ok");
			}

			rangesCache.clear();
			ranges = new HashMap<String, ComIRange>();
			rangesNames = null;

			// no object has been selected on the sheet. use current active
			// document
			if (selectedWorkbook == null)
			{
				// A null name means use Excel's current active workbook, asked of Excel itself.
				workbook = getApplication().getActiveWorkbook();
				sheet = workbook.getActiveSheet();
				return true;
			}

			try
			{
				String workbookName;
				ComIWorkbooks workbooks = getWorkbooks();

				long n = workbooks.getCount();
				// Matches on the workbook's short name, ignoring case, whereas useBook matches
				// full paths. If nothing matches, workbook keeps its previous value and that
				// workbook's active sheet is used.
				for (int i = 1; i <= n; i++)
				{
					ComIWorkbook wb = workbooks.Item(i);

					workbookName = wb.getName();
					if (workbookName != null && workbookName.equalsIgnoreCase(selectedWorkbook))
					{
						workbook = wb;
						break;
					}
				}

				sheet = workbook.getActiveSheet();
				return true;
			}
			catch (Exception e)
			{
				// failed to select workbook use current active one
				workbook = getActiveWorkbook();
			}
		}
		catch (Exception e)
		{
			// Every failure, including the application check, is rethrown as a plain Exception
			// carrying only a message.
			throw new Exception(selectedWorkbook == null ? "Can't select active workbook"
				: "Can't select workbook " + selectedWorkbook);
		}

		// Reached after falling back to the active workbook.
		return false;
	}

	// =========================================================================

	private boolean appOk(boolean bring_up)
	{
		// Make sure the application is up and ready to use
		//
		if (bring_up)
		{
			// Excel is probed only when bring_up is set; a failed probe marks it unusable.
			if (applicationOk)
			{
				try
				{
					if (!application.getVisible())
					{
						application.setVisible(true);
					}
				}
				catch (Exception e)
				{
					applicationOk = false;
				}
			}
		}
		return applicationOk;
	}

	@Override
	public int maxColumns()
	{
		// The column count of an Excel worksheet, whose last column is "XFD".
		return 16384;
	}

	@Override
	public List<String> getAllRangesNames(boolean reset)
	{
		try
		{
        	// The cached list itself is returned unless reset is requested.
        	if(!reset && rangesNames != null)
        	{
        		return rangesNames;
        	}
        	
			// May reopen the workbook, which resets rangesNames.
			checkWorkbook();
			
			if (workbook != null)
			{
				rangesNames = new ArrayList<String>();
				
				Names names = workbook.getNames();
				int rangesCount = names.getCount();
				
				for (int i = 1; i <= rangesCount; i++)
				{
					Name obj = names.Item(i);
					
					try
					{
						// The result is discarded; the call only serves to detect names whose
						// reference cannot be read as a range.
						obj.getRefersToRange();
					}
					catch (COMException e)
					{
						// Skip names that do not refer to a range.
						continue;
					}
					rangesNames.add(obj.getName()); 
				}
				
				return rangesNames;
			}
		}
		catch (COMException e)
		{
			throw new IllegalArgumentException(e);
		}
		
		// Reached only when no workbook could be obtained.
		return Collections.emptyList();
	}
	
	@Override
	public String getCellText(String rangeName)
	{
		checkWorkbook();

		try
		{
			ComIRange range = getRange(rangeName);
			// Returns formula text, so a constant cell yields its value as text and a computed
			// cell yields something like "=A1*2".
			return range.getFormula();
		}
		catch (COMException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public double getCellValue(String fieldName)
	{
		return getCellValueOffset(fieldName, 1, 1);
	}

	@Override
	public double getCellValueOffset(String fieldName, int row, int col)
	{
		checkWorkbook();

		try
		{
			// Requires openWorkbook or selectWorkbook to have run, because they create the ranges
			// map.
			ComIRange r = getRanges().get(fieldName);
			if (r == null)
			{
				r = getRange(fieldName);
				getRanges().put(fieldName, r);
			}
			
			// row and col are 1-based offsets within the range; (1,1) is its top-left cell.
			return getItemValue(r, fieldName, row, col);
		}
		catch (COMException e)
		{
			throw new IllegalArgumentException(e);
		}
		catch (ClassCastException e)
		{
			throw new RuntimeException(NLS.bind("Error in range {0}: {1}", fieldName, e.getMessage()));
		}
	}

	private static double getItemValue(ComIRange range, String fieldName, int row, int col) throws COMException
	{
		// COM delivers numbers as Double, currency values as CURRENCY, and error cells as an
		// SCODE.
		Object val = range.getItem(row, col).getValue();
		if (val instanceof java.lang.Double)
		{
			return ((Double) val).doubleValue();
		}

		if (val instanceof OaIdl.CURRENCY)
		{
			// CURRENCY is a 64-bit integer scaled by 10,000, so 12345000 becomes 1234.5.
			return ((OaIdl.CURRENCY) val).int64.doubleValue() / 10000;
		}
		if (val instanceof WinDef.SCODE)
		{
			String message = "Cannot calculate \"{0}{1}\": Error {2} ({3})";
			// The offset is shown unless it is (1,1) with a non-empty field name; field "Cost" at
			// (2,3) gives "Cannot calculate "Cost[2,3]"".
			String address = !fieldName.isEmpty() && row == 1 && col == 1 ? "" : "[" + row + "," + col + "]";
			throw new RuntimeException(MessageFormat.format(message, fieldName, address, ((WinDef.SCODE) val).longValue(), val));
		}

		throw new UnsupportedOperationException("Type unsupported: " + val.getClass());
	}

	@Override
	public double[][] getCellValues(String fieldName)
	{
		checkWorkbook();

		try
		{
			// Unlike getCellValueOffset, this resolves through getRange only and does not store
			// into ranges.
			ComIRange r = getRange(fieldName);
			int numRows = r.getRows().getCount();
			int numCols = r.getColumns().getCount();

			// A 3x2 range gives result[3][2], where result[0][0] holds the range's item (1,1).
			double result[][] = new double[numRows][numCols];

			for (int row = 0; row < numRows; ++row)
			{
				for (int col = 0; col < numCols; ++col)
				{
					result[row][col] = getItemValue(r, fieldName, row + 1, col + 1);
				}
			}

			return result;
		}
		catch (COMException e)
		{
			throw new IllegalArgumentException(e);
		}
		catch (Exception e)
		{
			// Anything other than a COM error, including the error-cell RuntimeException from
			// getItemValue, is logged and replaced by an UnsupportedOperationException without a
			// message.
			LoggingUtil.getLog().error("", e);
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public boolean setCellText(String fieldName, String value)
	{
		checkWorkbook();

		try
		{
			ComIRange r = getRange(fieldName);
			// Because setFormula is used, a value starting with '=' is entered as a formula and
			// other text as a constant.
			r.setFormula(value);
			return true;
		}
		catch(COMException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public boolean setCellText(int row, int column, String value)
	{
		// Row 5, column 3 becomes "C5", resolved against the current sheet.
		return setCellText(makeSpreadsheetCellReference(row, column, false), value);
	}

	@Override
	public boolean setCellTextOffset(String fieldName, int row, int column, String value)
	{
		return false;
	}

	@Override
	public String intToSpreadsheetColumnReference(int col)
	{
		if (col < 1 || col > maxColumns())
		{
			throw new IllegalArgumentException("Bad Excel column number: " + col);
		}

		// POI numbers columns from 0, so 1 maps to "A" and 28 to "AB".
		return CellReference.convertNumToColString(col - 1);
	}
	
	@Override
	public int spreadsheetColumnReferenceToInt(String col)
	{
		if (col.length() < 1)
		{
			throw new IllegalArgumentException("Bad excel cell column: " + col);
		}

		col = col.toUpperCase();
		int result = 0;
		for (int i = 0; i < col.length(); ++i)
		{
			char ch = col.charAt(i);
			if ((ch < 'A') || (ch > 'Z'))
			{
				throw new IllegalArgumentException("Bad Excel cell column: " + col);
			}
			// Base 26 with no zero digit: "AB" gives 1*26 + 2 = 28.
			result = result * 26 + (ch - 'A' + 1);
		}

		return result;
	}

	@Override
	public String makeSpreadsheetCellReference(int row, int column, boolean absolute)
	{
		// (5, 3, true) gives "$C$5"; with false, "C5".
		return String.format((absolute ? "$%s$%d" : "%s%d"), intToSpreadsheetColumnReference(column),
			row);
	}

	@Override
	public boolean setCellValue(String fieldName, double value)
	{
		checkWorkbook();

		try
		{
			ComIRange r = getRange(fieldName);
			r.setValue(value); 
		}
		catch (COMException e)
		{
			// retry once after a short pause
			try
			{
			    // Blocks the calling thread for 300 ms. getRange runs again, so a cached range
			    // that no longer responds is evicted and resolved anew.
			    java.lang.Thread.sleep( 300 );
				ComIRange r = getRange(fieldName);
				r.setValue(value); 
			}
			catch(Exception ex)
			{
				throw new IllegalArgumentException(ex);
			}
		}
		// Always true; failures surface only as exceptions.
		return true;
	}

	@Override
	public boolean setCellValue(int row, int column, double value)
	{
		return setCellValue(makeSpreadsheetCellReference(row, column, false), value);
	}

	private void checkApp(boolean bring_up) throws Exception
	{
		// Excel counts as working when it answers a visibility query and, if a workbook is held,
		// can list that workbook's names.
		boolean workingApp = false;
		if (getApplication() != null)
		{
			try
			{
				if (!getApplication().getVisible())
				{
					getApplication().setVisible(true);
					if (bring_up)
					{
						// The add-in is reloaded only when a hidden instance is brought up with
						// bring_up set.
						loadAddinsCarefully();
					}
				}
				
				if (workbook != null)
				{
					workbook.getNames();
				}
				workingApp = true;
			}
			catch (COMException e)
			{
				workingApp = false;
				// Handles from an instance that stopped answering are dropped so they are fetched
				// again.
				activeWorkbook = null;
				workbook = null;
			}
		}
		
		if (!workingApp)
		{
			// With bring_up false, a dead Excel is an error; with true, startApplication creates a
			// new instance.
			if (!bring_up)
			{
				throw new Exception("Excel application not started");
			}
			startApplication(true);
		}
	}

	private void loadAddinsCarefully()
	{
		try
		{
			if (getApplication() != null)
			{
				AddIns addIns = getApplication().getAddIns();
				int addInsCount = addIns.getCount();
				for (int i = 1; i <= addInsCount; i++)
				{
					AddIn addIn = addIns.Item(i);
					try
					{
						String name = addIn.getName();
						if (name.contains("tpaddin.xla"))
						{
							// Toggling Installed off and on reloads the first add-in whose name
							// contains "tpaddin.xla"; later matches are not touched.
							addIn.setInstalled(false);
							addIn.setInstalled(true);
							return;
						}
					}
					catch (COMException e)
					{
						// skip add-ins that cannot be read
					}
				}
			}
		}
		catch (COMException e)
		{
			// Errors reading the AddIns collection itself propagate, making startApplication fail.
			throw new IllegalArgumentException(e);
		}
		catch (Exception e)
		{
			LoggingUtil.getLog().error("", e);
			throw new IllegalArgumentException(e);
		}
	}

	private synchronized void checkWorkbook()
	{
		try
		{
			checkApp(false);
			// A cheap COM call that fails if the handle is stale, or when no workbook is held;
			// either case triggers the reopen below.
			workbook.getCreator();
		}
		catch (Exception e)
		{
			// try to bring up the application and re-load the spreadsheet
			String wn = workbookName;
			workbookName = null;
			// workbookName is nulled first and set again by useBook when the reopen succeeds.
			openWorkbook(wn);
		}
	}

	@Override
	public void exportTextReport(TextReport rep, File f, String title, String note, String selectedNetwork) throws Exception
	{
		// Writes the report to the file through ExcelWriter, independently of the running Excel
		// instance.
		ExcelWriter w = new ExcelWriter(f);
		w.writeTextReport(rep, title, selectedNetwork);
		w.store();
	}

	private ComIRange getRange(String fName) throws IllegalArgumentException
	{
		// Check cache first
		if (rangesCache.containsKey(fName))
		{
			ComIRange r = rangesCache.get(fName);
			try
			{
				// Test if it is valid
				r.getCount();
				// getCount serves as a liveness check; a range from a closed workbook throws and
				// is evicted.
				return r;
			}
			catch (COMException e)
			{
				rangesCache.remove(fName);
			}
		}
		
		try
		{
			// First attempt: the address or name is resolved against the current sheet, for
			// example "B4". Only this path fills the cache.
			ComIRange r = sheet.getRange(fName);
			rangesCache.put(fName, r);
			return r;
		}
		catch (COMException e)
		{
			try
			{
				if (fName != null)
				{
					// A '$' marks an absolute address such as "Sheet2!$B$4"; it is split on '!' to
					// find the sheet by its exact, case-sensitive name.
					if (fName.indexOf('$') >= 0)
					{
						ComIWorksheet s = null;
						String sh = fName;
						ComIWorksheets wss = workbook.getWorksheets();
						if (fName.indexOf('!') > 0)
						{
							String[] fn = fName.split("!");
							sh = fn[1];
							int count = wss.getCount();
							for (int i = 1; i <= count; i++)
							{
								ComIWorksheet ws = wss.Item(i);
								if (fn[0].equals(ws.getName()))
								{
									s = ws;
									break;
								}
							}
						} else
						{
							s = sheet;
						}
						if (s == null)
						{
							throw new IllegalArgumentException("Sheet not found");
						}

						// Results from this fallback and from the defined-name fallback are not
						// cached.
						return s.getRange(sh);

					}
					// Otherwise fName is tried as a workbook-level defined name from
					// getAllRangesNames.
					List<String> names = getAllRangesNames(false);
					if (names != null && names.contains(fName))
					{
						return workbook.getNames().Item(fName).getRefersToRange();
					}
				}
			}
			catch (COMException e2)
			{
				throw new IllegalArgumentException("Excel error", e2);
			}
		}
		
		// Reached when neither fallback applies, for example when there is no '$' and no matching
		// defined name.
		throw new IllegalArgumentException("Field not found: " + fName);
	}

	private Map<String, ComIRange> getRanges()
	{
		return ranges;
	}

	private ComIWorkbook getActiveWorkbook()
	{
		// Filled on the first call: the held workbook if there is one, else Excel's active
		// workbook. A COM failure is logged and leaves it null.
		if (activeWorkbook == null)
		{
			if (workbook == null)
			{
				try
				{
					activeWorkbook = application.getActiveWorkbook();
				}
				catch (COMException e)
				{
					LoggingUtil.getLog().error("", e);
				}
			}
			else
			{
				activeWorkbook = workbook;
			}
		}
		return activeWorkbook;
	}

	private void setApplication(ComIApplication application)
	{
		this.application = application;

		if (application == null)
		{
			activeWorkbook = null;
			workbooks = null;
			workbook = null;
			activeSheet = null;
		}
	}

	private ComIApplication getApplication()
	{
		return application;
	}

	private ComIWorkbooks getWorkbooks()
	{
		// Kept until setApplication(null); a failed fetch is logged and returns null.
		if (workbooks == null)
		{
			try
			{
				workbooks = getApplication().getWorkbooks();
			}
			catch (COMException e)
			{
				LoggingUtil.getLog().error("", e);
			}
		}
		return workbooks;
	}

	private ComIWorksheet getActiveSheet()
	{
		// Kept once fetched; useBook resets it before calling, so each newly chosen workbook gets
		// its own sheet.
		if (activeSheet == null)
		{
			try
			{
				activeSheet = workbook.getActiveSheet();
			}
			catch (COMException e)
			{
				LoggingUtil.getLog().error("", e);
			}
		}
		return activeSheet;
	}
	
}
