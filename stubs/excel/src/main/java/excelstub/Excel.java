// Stand-in for Microsoft Excel over COM, for Linux runs of the 006 example and tests only (see README).
package excelstub;

import com.sun.jna.platform.win32.COM.COMException;
import com.sun.jna.platform.win32.WinDef;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.NumberToTextConverter;

/**
 * Stand-in for Microsoft Excel's automation objects (Excel can't run here), handed out by the
 * Factory stand-in. Workbooks are Apache POI workbooks read from their files and kept in memory
 * (nothing is saved back); values are recalculated by POI's formula evaluator. Collections are
 * 1-based. The add-ins are the .xla/.xlam files in the folder that -Dstub.excel.addins names (none
 * when unset). POI runs no VBA, so every macro fails as Excel fails for a macro it can't find.
 */
public class Excel
{
	/** A cell or area in A1 style, with an optional sheet: "C5", "$A$1:$B$2", "'My sheet'!A1". */
	private static final Pattern A1 = Pattern.compile(
		"((?:'[^']+'|[^!':]+)!)?\\$?[A-Z]{1,3}\\$?\\d+(:\\$?[A-Z]{1,3}\\$?\\d+)?", Pattern.CASE_INSENSITIVE);

	/** Excel's error for a failed call on a range or name (0x800A03EC). */
	private static COMException failed(String what)
	{
		return new COMException(what + " failed: Application-defined or object-defined error");
	}

	private static <T> T item(List<T> list, int index)
	{
		if (index < 1 || index > list.size())
		{
			throw new COMException("Subscript out of range: " + index);
		}
		return list.get(index - 1);
	}

	public static class Application
	{
		private boolean visible;

		private final Workbooks workbooks = new Workbooks(this);

		private Workbook active;

		private AddIns addIns;

		public boolean getVisible()
		{
			return visible;
		}

		public void setVisible(boolean visible)
		{
			this.visible = visible;
		}

		public Workbooks getWorkbooks()
		{
			return workbooks;
		}

		public Workbook getActiveWorkbook()
		{
			return active;
		}

		public AddIns getAddIns()
		{
			if (addIns == null)
			{
				addIns = new AddIns(System.getProperty("stub.excel.addins"));
			}
			return addIns;
		}

		public Object Run(String macro)
		{
			throw new COMException("Cannot run the macro '" + macro
				+ "'. The macro may not be available in this workbook or all macros may be disabled.");
		}
	}

	public static class Workbooks
	{
		private final Application application;

		private final List<Workbook> books = new ArrayList<Workbook>();

		Workbooks(Application application)
		{
			this.application = application;
		}

		public int getCount()
		{
			return books.size();
		}

		public Workbook getItem(int index)
		{
			return item(books, index);
		}

		public Workbook Open(String fileName)
		{
			File file = new File(fileName).getAbsoluteFile();
			try (InputStream in = new FileInputStream(file))
			{
				Workbook book = new Workbook(file, WorkbookFactory.create(in));
				books.add(book);
				application.active = book;
				return book;
			}
			catch (IOException | RuntimeException e)
			{
				throw new COMException("Cannot open " + fileName + ": " + e.getMessage(), e);
			}
		}
	}

	public static class Workbook
	{
		private final File file;

		final org.apache.poi.ss.usermodel.Workbook poi;

		final FormulaEvaluator evaluator;

		Workbook(File file, org.apache.poi.ss.usermodel.Workbook poi)
		{
			this.file = file;
			this.poi = poi;
			evaluator = poi.getCreationHelper().createFormulaEvaluator();
		}

		public String getFullName()
		{
			return file.getPath();
		}

		public String getName()
		{
			return file.getName();
		}

		public Worksheet getActiveSheet()
		{
			return new Worksheet(this, poi.getSheetAt(poi.getActiveSheetIndex()));
		}

		public Names getNames()
		{
			return new Names(this);
		}

		public Worksheets getWorksheets()
		{
			return new Worksheets(this);
		}

		/** xlCreatorCode, "XCEL". */
		public int getCreator()
		{
			return 0x5843454C;
		}

		/** The range a defined name refers to, or null for a constant or a formula. */
		Range refersTo(org.apache.poi.ss.usermodel.Name name)
		{
			String formula = name.getRefersToFormula();
			if (formula == null || !A1.matcher(formula).matches())
			{
				return null;
			}
			AreaReference area = new AreaReference(formula, SpreadsheetVersion.EXCEL2007);
			String sheetName = area.getFirstCell().getSheetName();
			Sheet sheet = sheetName != null ? poi.getSheet(sheetName)
				: name.getSheetIndex() >= 0 ? poi.getSheetAt(name.getSheetIndex()) : null;
			return sheet == null ? null : new Range(this, sheet, area);
		}
	}

	public static class Worksheets
	{
		private final Workbook book;

		Worksheets(Workbook book)
		{
			this.book = book;
		}

		public int getCount()
		{
			return book.poi.getNumberOfSheets();
		}

		public Worksheet getItem(int index)
		{
			if (index < 1 || index > getCount())
			{
				throw new COMException("Subscript out of range: " + index);
			}
			return new Worksheet(book, book.poi.getSheetAt(index - 1));
		}
	}

	public static class Worksheet
	{
		private final Workbook book;

		private final Sheet sheet;

		Worksheet(Workbook book, Sheet sheet)
		{
			this.book = book;
			this.sheet = sheet;
		}

		public String getName()
		{
			return sheet.getSheetName();
		}

		/** A defined name of the workbook or of this sheet, or an A1 address, on this sheet only. */
		public Range getRange(String reference)
		{
			Range range = null;
			int index = book.poi.getSheetIndex(sheet);
			for (org.apache.poi.ss.usermodel.Name name : book.poi.getAllNames())
			{
				if (name.getNameName().equalsIgnoreCase(reference) && (name.getSheetIndex() < 0 || name.getSheetIndex() == index))
				{
					range = book.refersTo(name);
				}
			}
			if (range == null && A1.matcher(reference).matches())
			{
				AreaReference area = new AreaReference(reference, SpreadsheetVersion.EXCEL2007);
				String sheetName = area.getFirstCell().getSheetName();
				range = sheetName == null || sheetName.equalsIgnoreCase(getName()) ? new Range(book, sheet, area) : null;
			}
			if (range == null || range.sheet != sheet)
			{
				throw failed("Method 'Range' of object '_Worksheet'");
			}
			return range;
		}
	}

	public static class Names
	{
		private final Workbook book;

		Names(Workbook book)
		{
			this.book = book;
		}

		public int getCount()
		{
			return book.poi.getAllNames().size();
		}

		/** By 1-based index, or by name ("Name" or "Sheet!Name" for a sheet's own name). */
		public Name Item(Object index)
		{
			List<? extends org.apache.poi.ss.usermodel.Name> names = book.poi.getAllNames();
			if (index instanceof Number)
			{
				return new Name(book, item(names, ((Number) index).intValue()));
			}
			for (org.apache.poi.ss.usermodel.Name name : names)
			{
				Name n = new Name(book, name);
				if (n.getName().equalsIgnoreCase(String.valueOf(index)))
				{
					return n;
				}
			}
			throw failed("Method 'Item' of object 'Names'");
		}
	}

	public static class Name
	{
		private final Workbook book;

		private final org.apache.poi.ss.usermodel.Name name;

		Name(Workbook book, org.apache.poi.ss.usermodel.Name name)
		{
			this.book = book;
			this.name = name;
		}

		public String getName()
		{
			return name.getSheetIndex() < 0 ? name.getNameName()
				: book.poi.getSheetName(name.getSheetIndex()) + "!" + name.getNameName();
		}

		public Range getRefersToRange()
		{
			Range range = book.refersTo(name);
			if (range == null)
			{
				throw failed("Method 'RefersToRange' of object 'Name'");
			}
			return range;
		}
	}

	public static class Range
	{
		private final Workbook book;

		final Sheet sheet;

		private final int top, left, bottom, right, count;

		Range(Workbook book, Sheet sheet, AreaReference area)
		{
			this(book, sheet, area.getFirstCell().getRow(), area.getFirstCell().getCol(), area.getLastCell().getRow(),
				area.getLastCell().getCol(), 0);
		}

		/** count: what getCount answers; 0 for the number of cells. */
		private Range(Workbook book, Sheet sheet, int top, int left, int bottom, int right, int count)
		{
			this.book = book;
			this.sheet = sheet;
			this.top = Math.min(top, bottom);
			this.left = Math.min(left, right);
			this.bottom = Math.max(top, bottom);
			this.right = Math.max(left, right);
			this.count = count > 0 ? count : (this.bottom - this.top + 1) * (this.right - this.left + 1);
		}

		public int getCount()
		{
			return count;
		}

		public Range getRows()
		{
			return new Range(book, sheet, top, left, bottom, right, bottom - top + 1);
		}

		public Range getColumns()
		{
			return new Range(book, sheet, top, left, bottom, right, right - left + 1);
		}

		public Range getItem(int row, int column)
		{
			int r = top + row - 1, c = left + column - 1;
			return new Range(book, sheet, r, c, r, c, 0);
		}

		/** The defined name that refers to exactly this range. */
		public Name getName()
		{
			for (org.apache.poi.ss.usermodel.Name name : book.poi.getAllNames())
			{
				Range r = book.refersTo(name);
				if (r != null && r.sheet == sheet && Arrays.equals(r.bounds(), bounds()))
				{
					return new Name(book, name);
				}
			}
			throw failed("Method 'Name' of object 'Range'");
		}

		public String getFormula()
		{
			Cell cell = cell(top, left, false);
			if (cell == null)
			{
				return "";
			}
			switch (cell.getCellType())
			{
				case FORMULA:
					return "=" + cell.getCellFormula();
				case NUMERIC:
					return NumberToTextConverter.toText(cell.getNumericCellValue());
				case BOOLEAN:
					return cell.getBooleanCellValue() ? "TRUE" : "FALSE";
				case ERROR:
					return FormulaError.forInt(cell.getErrorCellValue()).getString();
				default:
					return cell.getStringCellValue();
			}
		}

		/** Into every cell: "=..." is a formula, a number is a number, "" clears, else text. */
		public void setFormula(String formula)
		{
			for (int r = top; r <= bottom; r++)
			{
				for (int c = left; c <= right; c++)
				{
					Cell cell = cell(r, c, true);
					cell.setBlank();
					try
					{
						if (formula.startsWith("=") && formula.length() > 1)
						{
							cell.setCellFormula(formula.substring(1));
						}
						else if (!formula.isEmpty())
						{
							cell.setCellValue(Double.parseDouble(formula));
						}
					}
					catch (NumberFormatException e)
					{
						cell.setCellValue(formula);
					}
					catch (RuntimeException e)
					{
						throw failed("Property 'Formula' of object 'Range' (" + e.getMessage() + ")");
					}
				}
			}
			book.evaluator.clearAllCachedResultValues();
		}

		/** The top-left cell's value: Double, String, Boolean, an error as its SCODE, or null when empty. */
		public Object getValue()
		{
			Cell cell = cell(top, left, false);
			CellValue value = cell == null ? null : book.evaluator.evaluate(cell);
			if (value == null)
			{
				return null;
			}
			switch (value.getCellType())
			{
				case NUMERIC:
					return value.getNumberValue();
				case STRING:
					return value.getStringValue();
				case BOOLEAN:
					return value.getBooleanValue();
				case ERROR:
					// Excel's CVErr: xlErrDiv0 is 2007, POI's #DIV/0! code is 7.
					return new WinDef.SCODE(0x800A0000L + 2000 + value.getErrorValue());
				default:
					return null;
			}
		}

		public void setValue(Object value)
		{
			for (int r = top; r <= bottom; r++)
			{
				for (int c = left; c <= right; c++)
				{
					Cell cell = cell(r, c, true);
					cell.setBlank();
					if (value instanceof Number)
					{
						cell.setCellValue(((Number) value).doubleValue());
					}
					else if (value instanceof Boolean)
					{
						cell.setCellValue((Boolean) value);
					}
					else if (value != null)
					{
						cell.setCellValue(value.toString());
					}
				}
			}
			book.evaluator.clearAllCachedResultValues();
		}

		private int[] bounds()
		{
			return new int[] { top, left, bottom, right };
		}

		private Cell cell(int r, int c, boolean create)
		{
			if (r < 0 || c < 0 || r > SpreadsheetVersion.EXCEL2007.getLastRowIndex()
				|| c > SpreadsheetVersion.EXCEL2007.getLastColumnIndex())
			{
				throw failed("Method 'Item' of object 'Range'");
			}
			org.apache.poi.ss.usermodel.Row row = sheet.getRow(r);
			if (row == null && create)
			{
				row = sheet.createRow(r);
			}
			Cell cell = row == null ? null : row.getCell(c);
			return cell == null && create ? row.createCell(c) : cell;
		}
	}

	public static class AddIns
	{
		private final List<AddIn> addIns = new ArrayList<AddIn>();

		AddIns(String folder)
		{
			File[] files = folder == null ? null : new File(folder).listFiles();
			if (files != null)
			{
				Arrays.sort(files);
				for (File f : files)
				{
					if (f.getName().toLowerCase().matches(".*\\.xla[m]?"))
					{
						addIns.add(new AddIn(f.getName()));
					}
				}
			}
		}

		public int getCount()
		{
			return addIns.size();
		}

		public AddIn getItem(int index)
		{
			return item(addIns, index);
		}
	}

	public static class AddIn
	{
		private final String name;

		private boolean installed;

		AddIn(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public void setInstalled(boolean installed)
		{
			this.installed = installed;
		}
	}
}
