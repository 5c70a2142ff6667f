/*
 * Tree cell editor that marks the node as about to be edited while Swing builds the editor
 * component, offsets the text field past the icon the renderer would show for that node, and
 * refuses to start editing from the rightmost 16 pixels of the last clicked row.
 */
package com.fenrerix.trackgw.arbo;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CheckBoxTreeCellEditor extends DefaultTreeCellEditor {

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
		// The mark is set and then cleared around the superclass call, which also invokes
		// determineOffset below.
		Arbo.aboutToEditNode(value);
		Component comp = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
		Arbo.aboutToEditNode(null);
		return comp;
	}

	public CheckBoxTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
		super(tree, renderer);
	}

	protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
		// Icons are set up for this node first, so the chosen leaf, open or closed icon matches
		// what the row displays.
		if (renderer instanceof MenuArboRenderer)
			((MenuArboRenderer)renderer).setupIcons((ArboNode) value);
	    if(leaf)
	        editingIcon = renderer.getLeafIcon();
	    else if(expanded)
	        editingIcon = renderer.getOpenIcon();
	    else
	        editingIcon = renderer.getClosedIcon();

	    if(editingIcon != null)
	        offset = (renderer.getIconTextGap() + editingIcon.getIconWidth());
	    else
	        offset = renderer.getIconTextGap();
	}

	protected boolean inHitRegion(int x, int y) {
        if (!super.inHitRegion(x, y))
			return false;
        if (lastRow != -1 && tree != null) {
	        Rectangle bounds = tree.getRowBounds(lastRow);
       		// Clicks in the last 16 pixels of the row bounds do not start editing.
       		if (x >= bounds.x + bounds.width - 16)
       			return false;
        }
        return true;
	}
}
