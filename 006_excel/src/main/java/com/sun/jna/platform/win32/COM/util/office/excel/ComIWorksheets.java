package com.sun.jna.platform.win32.COM.util.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

/**
 * Excel's Worksheets collection (1-based).
 */
public interface ComIWorksheets
{
	@ComProperty
	int getCount();

	@ComProperty(name = "Item")
	ComIWorksheet Item(int index);
}
