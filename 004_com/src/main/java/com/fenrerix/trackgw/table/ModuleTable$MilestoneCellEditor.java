package com.fenrerix.trackgw.table;

import com.fenrerix.trackgw.TrackGW;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Shows a milestone cell as a button; a click adds or removes the mark on the selected row's
 * frame, then ends editing.
 */
public class ModuleTable$MilestoneCellEditor extends AbstractCellEditor 
implements ActionListener, TableCellEditor {

	private static final long serialVersionUID = 1L;
	JButton button = new JButton();
	
	int value;
	protected static final String ADD = "add";
	protected static final String REM = "remove";
	final ModuleTable owner;

	public ModuleTable$MilestoneCellEditor(ModuleTable owner) {
		this.owner = owner;
		
		button.addActionListener(this);
		button.setBorderPainted(false);
	}
	

	public Object getCellEditorValue() {
		// The editor yields no value; the mark is sent to the service directly.
		return null;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		MilestoneButton b = (MilestoneButton)value;

		// Values other than 0 and 1 keep the previous action command.
		this.value = b.getValue();
		
		/* not marked yet: a click adds the mark */
		if (this.value == 0) button.setActionCommand(ADD);

		/* already marked: a click removes the mark */
		if (this.value == 1) button.setActionCommand(REM);

		return button;
	}


    public void actionPerformed(ActionEvent e) {
        if (ADD.equals(e.getActionCommand())) 
        	updateMark(0, owner.table.getSelectedRow());
        if (REM.equals(e.getActionCommand())) 
        	updateMark(1, owner.table.getSelectedRow());        

        fireEditingStopped(); 
    }
 
    
	
	/**
	 * Mode 0 sets the mark, any other mode clears it.
	 */
	public void updateMark(int mode, int viewRow) {

        try {
            int modelRow = owner.table.convertRowIndexToModel(viewRow);

            RowInfo rsel = owner.model.getRowInfo(modelRow);
            // modinfos is indexed by the row id minus one, so row ids start at 1.
            ModuleInfo mi = owner.model.modinfos.elementAt(rsel.id - 1);
            
            TrackGW.Request.Service.markFrame(mi.mid, rsel.tid, (mode == 0));
        } catch (Exception err) {
            err.printStackTrace();
        }
		
		// The table is reloaded even when the request fails; failures are only printed.
		owner.model.asyncUpdateTable(true);
		   
	}
}
