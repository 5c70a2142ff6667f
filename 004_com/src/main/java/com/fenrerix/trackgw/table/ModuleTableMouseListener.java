/*
 * Acts on a double click in the owner's table: it takes the selected row, maps it to a model row,
 * and chooses the action from the model name of the column under the pointer.
 */
package com.fenrerix.trackgw.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Reaction of double click on a cell of table
 * 
 * @see ModuleTable
 */

class ModuleTableMouseListener extends MouseAdapter {

	private ModuleTable owner;
	
	ModuleTableMouseListener(ModuleTable owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		if(e.getClickCount() != 2)
			return;
		
        // The row comes from the selection rather than the click point, and -1 means no row is
        // selected.
        int viewRow = owner.table.getSelectedRow();
        if(viewRow < 0)
        	return;
        
        // Sorting can reorder view rows, so the index is mapped before asking the model.
        int modelRow = owner.table.convertRowIndexToModel(viewRow);
        RowInfo rowInfo = owner.model.getRowInfo(modelRow);
		
		String column = ((ModuleTableModel)owner.table.getModel()).getColumnName(
				owner.table.convertColumnIndexToModel(
						owner.table.columnAtPoint(e.getPoint())
								));

		if (column.equals("Attachment.Types"))
			owner.displayAttachment(rowInfo);
			
		/* maybe we clicked to Hdop column - we'll calculate that position */
		if(column.equals("GpsHdop")) {
			Vector<RowInfo> vrec = new Vector<RowInfo>();
			vrec.add(rowInfo);
			RowInfo.resolveRows(vrec, 1, 128);
			owner.model.fireTableDataChanged();
		}
	}
	

}
