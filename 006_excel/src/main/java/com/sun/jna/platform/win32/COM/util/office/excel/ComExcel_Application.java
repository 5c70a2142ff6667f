package com.sun.jna.platform.win32.COM.util.office.excel;

import com.sun.jna.platform.win32.COM.util.IUnknown;
import com.sun.jna.platform.win32.COM.util.annotation.ComObject;

/**
 * Excel's application coclass, created by Factory.createObject and queried for {@link ComIApplication}.
 */
@ComObject(progId = "Excel.Application")
public interface ComExcel_Application extends IUnknown
{
}
