package com.sun.jna.platform.win32.COM.util.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

/**
 * Excel's Names collection of a workbook.
 */
public interface Names
{
	@ComProperty
	int getCount();

	/** By 1-based index or by name. */
	@ComMethod
	Name Item(Object index);
}
