package com.sun.jna.platform.win32.COM.util.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

/**
 * Excel's Worksheet.
 */
public interface ComIWorksheet
{
	@ComProperty
	String getName();

	/** A cell or area address ("C5", "Sheet1!$A$1:$B$2") or a defined name. */
	@ComProperty
	ComIRange getRange(String reference);
}
