package com.fenrerix.trackgw.table;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ModuleTable$MilestoneCellRenderer extends JPanel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	final ModuleTable owner;

	public ModuleTable$MilestoneCellRenderer(ModuleTable owner) {
		this.owner = owner;
	}
	
	

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    MilestoneButton b = (MilestoneButton)value;
	    
		owner.setCellColor(table, this, isSelected, row);
		// One panel serves every cell, so earlier children are removed; a null value leaves it
		// empty in the row colour.
		removeAll();
		if (b != null)
			b.render(this);
 		return this;
	}
}
