/*
 * Tree cell renderer for arbo nodes. Each call lets DefaultTreeCellRenderer set text and state,
 * then swaps in the node's own icon. Group nodes get an open-folder icon when expanded. The
 * background getters return null, so unselected cells are left unfilled.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.common.ImageLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The MenuArboRenderer used for rendering nodes in the editor and
 * in the menu
 *
 */
public class MenuArboRenderer extends DefaultTreeCellRenderer {
    
    private static final long serialVersionUID = 1L;
    
    private static ImageIcon openFolderIcon = ImageLoader.createImageIcon("OpenFolder.png");

    /** 
     * We just reconfigure the label for the given node each time we're called.
     */
    public Component getTreeCellRendererComponent(JTree pTree,
                                                  Object pValue,
                                                  boolean pIsSelected,
                                                  boolean pIsExpanded,
                                                  boolean pIsLeaf,
                                                  int pRow,
                                                  boolean pIsLeadSelection) {
        super.getTreeCellRendererComponent(
        		pTree, pValue, pIsSelected, pIsExpanded, 
        		pIsLeaf, pRow, pIsLeadSelection);                
        // Must run after the super call, because the icons it sets would otherwise be overwritten.
        setupIcons((ArboNode) pValue);
        // setupIcons already set the node icon. Expanded branches switch to the open icon, which
        // is the folder image only for type 0.
        if (!pIsLeaf && pIsExpanded) setIcon(getOpenIcon());
        setToolTipText(null);
        // Read on every call, so a changed Arbo.foreColor takes effect on the next repaint.
        setTextNonSelectionColor(Arbo.foreColor);
        return this;
    }
            
    /**
     * Uses one icon for open, closed and leaf states.
     */
    public void setupIcons(ArboNode node)
    {
        
    	Icon icon = node.getIcon();
    	this.setOpenIcon(icon);
    	this.setClosedIcon(icon);
    	this.setLeafIcon(icon);
    	setIcon(icon);

    	// Only type 0 (group) nodes replace the open icon. Every other type keeps the node icon
    	// for all states.
    	switch( node.type ) {
    	case 0:
        	this.setOpenIcon(openFolderIcon); 
        	break; 
        default:
        	break;
    	}
    }

    /**
     * DefaultTreeCellRenderer falls back to getBackground when this is null. That also returns
     * null, so no fill is painted behind unselected cells.
     */
    public Color getBackgroundNonSelectionColor() {
        return null;
    }
    
    public Color getBackground() {
        return null;
    }    

}
