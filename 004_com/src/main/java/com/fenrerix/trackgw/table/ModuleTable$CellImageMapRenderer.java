package com.fenrerix.trackgw.table;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ModuleTable$CellImageMapRenderer extends JPanel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	final ModuleTable owner;
	
	
	public ModuleTable$CellImageMapRenderer(ModuleTable owner) {
		this.owner = owner;
	}

 
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    // The value must be a non-null CellImageMap.
	    CellImageMap cmap = (CellImageMap)value;
	    
	    
		owner.setCellColor(table, this, isSelected, row);
		
		// One panel serves every cell, so earlier children are removed before rendering.
		removeAll();
		cmap.render(this);
 		return this;

	}
}
