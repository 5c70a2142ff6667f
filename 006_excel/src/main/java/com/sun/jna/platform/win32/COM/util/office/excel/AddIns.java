package com.sun.jna.platform.win32.COM.util.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

/**
 * Excel's AddIns collection (1-based).
 */
public interface AddIns
{
	@ComProperty
	int getCount();

	@ComProperty(name = "Item")
	AddIn Item(int index);
}
