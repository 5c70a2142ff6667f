package com.fenrerix.trackgw.table;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Table header handler. Used to associate tool tips for headers.
 */
public class ModuleTableModel$TableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;
	final ModuleTableModel model;
	/**
	 * Construct table header.
	 */
	public ModuleTableModel$TableHeader(ModuleTableModel ctr, TableColumnModel model) {
		super(model);
		this.model = ctr;
	}

	/**
	 * Get tool tip based on current column index.
	 */
	@Override
	public String getToolTipText(MouseEvent e) {
		String tip = "";
		Point p = e.getPoint();
		// The view column is mapped to its model index, so tooltips stay correct after the user
		// reorders columns.
		int column = columnModel.getColumnIndexAtX(p.x);
	
		// Outside any column the tip is an empty string.
		if (column < 0 || column >= columnModel.getColumnCount())
			return tip;
	
		int realIndex = columnModel.getColumn(column).getModelIndex();
		return (String) model.columns.elementAt(realIndex).tooltip;
	}

}
