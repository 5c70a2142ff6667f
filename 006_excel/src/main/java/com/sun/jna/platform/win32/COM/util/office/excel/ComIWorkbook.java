package com.sun.jna.platform.win32.COM.util.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

/**
 * Excel's Workbook.
 */
public interface ComIWorkbook
{
	@ComProperty
	String getFullName();

	@ComProperty
	String getName();

	@ComProperty
	ComIWorksheet getActiveSheet();

	@ComProperty
	Names getNames();

	@ComProperty
	ComIWorksheets getWorksheets();

	@ComProperty
	int getCreator();
}
