package com.sun.jna.platform.win32.COM.util.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

/**
 * Excel's Name (a defined name).
 */
public interface Name
{
	@ComProperty
	String getName();

	/** Fails for a name that refers to a constant or a formula. */
	@ComProperty
	ComIRange getRefersToRange();
}
