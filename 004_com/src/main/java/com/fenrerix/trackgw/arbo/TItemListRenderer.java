/*
 * Renders TItem rows in a list. For each cell it builds a temporary ArboNode so the icon and name
 * match the tree.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.neotrack.dto.TItem;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class TItemListRenderer extends JLabel implements ListCellRenderer<TItem> {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Defaults to the extended name.
     */
    private boolean nameExtended = true;
    
    public Component getListCellRendererComponent(
            JList<? extends TItem> list, 
            TItem item, 
            int index,
            boolean isSelected, 
            boolean cellHasFocus) 
    {
        TItem value = item;
        // Builds a new node on every render call, passing false and no item info. Nothing is
        // cached between rows.
        ArboNode node = ArboNode.createNode(item,false,null);
        setIcon(node.getIcon());
        setText(nameExtended ? node.getExtendedName() : node.getName());
        // A JLabel fills its background only when opaque, so only selected rows get the selection
        // color painted.
        setOpaque(isSelected);
        setBackground((isSelected) ? list.getSelectionBackground() : 
            list.getBackground());
        setForeground((isSelected) ? list.getSelectionForeground() : 
            list.getForeground());

        return this;
    }
    
    public TItemListRenderer() {
    }
    
    /**
     * Affects only rows rendered after the call, so the list needs a repaint to show the change.
     */
    public void setNameExtended(boolean nameExtended) {
        this.nameExtended = nameExtended;
    }
}
