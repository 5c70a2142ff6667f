package com.sun.jna.platform.win32.COM.util.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

/**
 * Excel's _Application dispatch interface; only the members the links provider calls.
 */
@ComInterface(iid = "{000208D5-0000-0000-C000-000000000046}")
public interface ComIApplication
{
	@ComProperty
	boolean getVisible();

	@ComProperty
	void setVisible(boolean value);

	@ComProperty
	ComIWorkbooks getWorkbooks();

	@ComProperty
	ComIWorkbook getActiveWorkbook();

	@ComProperty
	AddIns getAddIns();

	@ComMethod
	Object Run(String macro);
}
