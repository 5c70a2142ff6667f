package com.sun.jna.platform.win32.COM.util.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

/**
 * Excel's AddIn.
 */
public interface AddIn
{
	@ComProperty
	String getName();

	@ComProperty
	void setInstalled(boolean installed);
}
