/*
 * Wraps another tree cell renderer in one reusable panel: for each ArboNode row it clears the
 * panel, puts an optional checkbox on the west, the wrapped renderer's component in the center,
 * and on the east a pane holding an add, edit or blank icon plus, when positive, the node's
 * counter. The add or edit icon appears only on a selected row and depends on what Arbo allows for
 * that node. The same panel and child components are reused for every row, so each call rebuilds
 * the layout from scratch.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.common.CrashReporter;
import com.fenrerix.common.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class CheckBoxTreeCellRenderer 
                          extends    JPanel
                          implements Cloneable, TreeCellRenderer {
	private static final long serialVersionUID = 1L;
	protected JCheckBox jcb;
	protected TreeCellRenderer renderer;
	
    protected JPanel exPane = null;
	protected JLabel additm = null;  
	protected JRoundedLabel cntbox = null;  

	protected static Icon smladd  = ImageLoader.createImageIcon("smladd.png");
	protected static Icon smledit = ImageLoader.createImageIcon("smledit.png");
	protected static Icon smlnull = ImageLoader.createImageIcon("smlnull.png");
	
    /**
     * Child components are created here but placed only inside getTreeCellRendererComponent, one
     * row at a time.
     */
    public CheckBoxTreeCellRenderer(TreeCellRenderer r) {
        setOpaque(false);
        setBackground(null);
        renderer = r;
        jcb = new JCheckBox("");
        jcb.setOpaque(false);
        setLayout(new BorderLayout());
        exPane = new JPanel();
        exPane.setLayout(new BorderLayout());
        // Fully transparent background, so the row's own background shows through the east pane.
        exPane.setBackground(new Color(0, 0, 0, 0));
        additm = new JLabel(smlnull);
        cntbox = new JRoundedLabel();
    }
    
    public Object copy() {
        // Object.clone gives a shallow copy that shares the checkbox, labels and wrapped renderer
        // with this one.
        try
            {
            //Create an object copy
            return clone();
            }
        catch (CloneNotSupportedException e)
            {
            CrashReporter.reportCrash(e);
            e.printStackTrace();
            return null; // never happens
            }
        }

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
    	if (value instanceof ArboNode) {
        ArboNode userObj = (ArboNode) value;
        // With no wrapped renderer the panel is returned before it is cleared, still holding the
        // previous row's contents.
        if (renderer == null)
        	return this;
        removeAll();
        exPane.removeAll();
		// Add takes priority over edit; unselected rows always get the blank icon.
		if (selected && Arbo.canAdd(userObj))
			additm.setIcon(smladd);
		else if (selected && Arbo.canEdit(userObj))
			additm.setIcon(smledit);
		else
			additm.setIcon(smlnull);
		add(exPane, "East");		
		exPane.add(additm, "Center");
		// A counter of 0 or the -1 set when counters are hidden is not shown.
		if (userObj.arboCount > 0) { 
		    cntbox.setText(String.valueOf(userObj.arboCount));
		    exPane.add(cntbox, "West");
		}
        if (userObj.checkbox) {
        	add(jcb, "West");
        }
        // The checkbox state is set even when the checkbox is not placed in the row.
        jcb.setSelected(userObj.selected);
        jcb.setEnabled(true);
        // Added with no constraint, so BorderLayout puts the wrapped component in the center.
        add(renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus));
        }
        return this;
    }

    public void setTreeCellRenderer(TreeCellRenderer r) {
        renderer = r;
    }
    
    public TreeCellRenderer getTreeCellRenderer() {
        return renderer;
    }

    public JCheckBox getCheckBox() {
        return jcb;
    }
 
    /**
     * Returns the shared label, whose icon reflects the most recently rendered row.
     */
    public JLabel getAddItem() {
    	return additm;
    }
}
