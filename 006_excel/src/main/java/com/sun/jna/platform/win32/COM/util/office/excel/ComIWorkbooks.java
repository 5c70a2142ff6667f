package com.sun.jna.platform.win32.COM.util.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

/**
 * Excel's Workbooks collection (1-based).
 */
public interface ComIWorkbooks
{
	@ComProperty
	int getCount();

	@ComProperty(name = "Item")
	ComIWorkbook Item(int index);

	@ComMethod
	ComIWorkbook Open(String fileName);
}
