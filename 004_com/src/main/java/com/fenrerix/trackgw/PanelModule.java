package com.fenrerix.trackgw;

import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;

import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

/**
 * Contract for an interface displayed as a panel within PointAdmin.
 * Needs to be implemented to provide a Swing component. It will optionally
 * provide facilities to refresh the interface when the selection of a 
 * tree or table changes. For example a location or analytical display.
 * Can be table based, in which case a new column can be added to the table
 * with this module.
 * If implementing the PanelModule interface is not necessary to derive from
 * JComponent or any Swing control.
 */
@Keep
@KeepPublicProtectedClassMembers
public interface PanelModule {
	/** returns the icon of the panel */
	public Icon getIcon();

	/** return the title of the panel */
	public String getTitle();

	/** return the Swing control or null */
	public JComponent getComponent();

	/** Used to pseudo resize the panel, may not actually be called */
	public double getViewRatio();

	/** return if table is used at all */
	public boolean isTableBased();

	/** return the table view type */
	public int getViewType();

	/** update when a tree node checkbox is checked */
	public void checkNode(ArboNode node);
	
	/** update when a tree node checkbox is unchecked */
	public void uncheckNode(ArboNode node);
	
	/** update when a tree node is selected */
	public void selectNode(ArboNode node);
	
	/** update when changes (attributes, appearance) are applied 
	 * to a selected node 
	 */
	public void updateNode(ArboNode node);

	/** update when the selection of the table changes */
	public void tableSelect(ModuleInfo module, RowInfo row);

	/** Tells if the panel should only work on the 'active' items, 
	 * with respect to the zoom feature */
	public boolean activeOnly();

	/** Specify the fields used by the panel in table view mode */
	void overrideTableFields(Vector<String> menuTableFields, Vector<ModuleInfo> moduleList, boolean nameAlias, boolean pmeBalise);

	/** Selects a panel in the "live display" if available */
	public void selectPanel(PanelModule panel);

}
