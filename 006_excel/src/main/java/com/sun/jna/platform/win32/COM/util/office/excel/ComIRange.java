package com.sun.jna.platform.win32.COM.util.office.excel;

import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

/**
 * Excel's Range.
 */
public interface ComIRange
{
	/** The defined name that refers to exactly this range; fails if there is none. */
	@ComProperty
	Name getName();

	@ComProperty
	String getFormula();

	@ComProperty
	void setFormula(String formula);

	@ComProperty
	Object getValue();

	@ComProperty
	void setValue(Object value);

	/** The cell at 1-based row and column, relative to the range's top-left cell. */
	@ComProperty
	ComIRange getItem(int row, int column);

	@ComProperty
	ComIRange getRows();

	@ComProperty
	ComIRange getColumns();

	@ComProperty
	int getCount();
}
