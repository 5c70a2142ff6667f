/*
 * Tabbed side panel that shows the item tree in its first tab and adds one tab per entry of
 * TrackGW.Modules. getArbo lazily creates a shared instance, and the static lookups go through it.
 * When the tab changes, stateChanged calls setMode, which rebuilds the map and table layout of the
 * main split pane and tells every module which panel is active. Tree actions such as select, add,
 * edit, delete, move and check are sent to the track service or to the modules through
 * handleEvent. Server "tree" notifications and the expansion of stub groups reload group contents
 * through updateGroup.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.common.CrashReporter;
import com.fenrerix.neotrack.client.NotifierHandler.NotifierListener;
import com.fenrerix.neotrack.client.TrackServiceException;
import com.fenrerix.neotrack.dto.TCredit;
import com.fenrerix.neotrack.dto.TGeofence;
import com.fenrerix.neotrack.dto.TGroup;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TItemInfo;
import com.fenrerix.neotrack.dto.TMapAnnotation;
import com.fenrerix.neotrack.dto.TMission;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TPlaceholder;
import com.fenrerix.neotrack.dto.TSimCard;
import com.fenrerix.neotrack.dto.TUser;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.NamedEventListener;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.map.tools.StreetView;
import com.fenrerix.trackgw.mission.MissionManagement;
import com.fenrerix.trackgw.support.SupportGUI;
import com.fenrerix.trackgw.table.LentEditor;
import com.fenrerix.trackgw.table.ModuleTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.OverlayLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This panel is itself the listener for tree keys, tree expansion, tab changes, notifier messages
 * and named events, so each of those paths ends in a method of this class.
 */
public class Arbo extends JTabbedPane implements NotifierListener, NamedEventListener, KeyListener, ChangeListener, TreeWillExpandListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Public so that other code, for example updateNode through getArbo, can call nodeChanged on
	 * the live tree model.
	 */
	public ArboTreeModel      model;
	private JCheckBoxTree     tree;
	/**
	 * Title of the module currently shown. It is static, so deleteInstance can reset it to empty,
	 * which lets the next instance's first setMode run even for the same title.
	 */
	public static String      viewMode = "";
	public static Color       backColor;
	public static Color       foreColor;
	/**
	 * View type of the active module. It is handed to model.setViewType, and newNode uses it to
	 * pick which kind of item to create.
	 */
	private int               viewType = 1;
	private static Arbo       instance;
	/**
	 * Index of the tab whose module is a SupportGUI, or -1 when there is none.
	 */
	private int               creditsIndex = -1;
	ResourceBundle            bundle       = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	/**
	 * Cached component of the ModuleTable module, looked up once in setMode. Modules that are not
	 * table based get it as the bottom pane.
	 */
	static JComponent         tableComponent;

	public Arbo()
	{
		// The colours are defaulted only while they are still null, so values set before the first
		// construction are kept.
		if (backColor == null)
		{
			backColor = new Color(73, 128, 177);
		}
		if (foreColor == null)
		{
			foreColor = new Color(0, 0, 0);
		}
		tree = new JCheckBoxTree(this, this);
		// Discontiguous selection lets several unrelated nodes be selected at the same time.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		model = (ArboTreeModel) tree.getModel();
		tree.setOpaque(true);
		JScrollPane scroller = new JScrollPane(tree);
		scroller.setBorder(null);
		// Drops insert between nodes rather than onto them; ArboDragAndDrop performs the transfer
		// against the same model.
		tree.setDropMode(DropMode.INSERT);
		tree.setTransferHandler(new ArboDragAndDrop(this, model));
		tree.setDragEnabled(true);
		tree.addKeyListener(this);
		tree.addTreeWillExpandListener(this);

		Component comp = scroller;

		// Tabs are added in the same order as TrackGW.Modules, which is why stateChanged and
		// selectNode can treat a tab index as a module index.
		for (Enumeration<PanelModule> modules = TrackGW.Modules.elements(); modules.hasMoreElements();)
		{
			PanelModule module = modules.nextElement();
			// The tab title is empty, and the module title is passed in the tooltip position of
			// addTab.
			addTab("", module.getIcon(), comp, module.getTitle());
			if (module instanceof SupportGUI)
			{
				creditsIndex = getTabCount() - 1;
			}
			// Only the first tab holds the tree scroller. The later tabs have no content, because
			// setMode places each module's component in the main split pane.
			comp = null;
		}
		// Registered only after the tabs exist, because adding the first tab changes the selection
		// from -1 to 0 and would otherwise call setMode during construction.
		addChangeListener(this);
		TrackGW.Request.getNotifier().addListener(this);
	}

	public void setInitialSelection()
	{
		// Selecting the tab fires stateChanged and therefore setMode for the support module.
		// Nothing happens when no such module exists.
		if (creditsIndex >= 0)
		{
			setSelectedIndex(creditsIndex);
		}
	}

	/**
	 * Switches to the first tab whose module view type shares a bit with the node type, then makes
	 * the node the only selected path, expanded and scrolled into view. Nodes of type 0 keep the
	 * current tab. Example: for a node of type 3, a module with view type 1 matches, because 3 & 1
	 * = 1.
	 */
	public void selectNode(ArboNode node)
	{
		int pos = 0;

		if (node.type != 0)
		{
			for (Enumeration<PanelModule> modules = TrackGW.Modules.elements(); modules.hasMoreElements();)
			{
				PanelModule module = modules.nextElement();
				if ((module.getViewType() & node.type) != 0)
				{
					setSelectedIndex(pos);
					break;
				}
				pos++;
			}
		}
		// The previously selected path is collapsed before the selection moves, so the tree does
		// not accumulate open branches.
		tree.collapsePath(tree.getSelectionPath());
		tree.setSelectionPath(new TreePath(node.getPath()));
		tree.expandPath(tree.getSelectionPath());
		tree.scrollPathToVisible(tree.getSelectionPath());
	}

	/**
	 * If the constructor throws, instance stays null and the next call tries again. If expandRoot
	 * throws, the instance is already stored, so this call returns null but later calls return the
	 * stored instance.
	 */
	public static Arbo getArbo()
	{
		if (instance == null)
		{
			try
			{
				instance = new Arbo();
				instance.expandRoot();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				CrashReporter.reportCrash(e);
				return null;
			}
		}
		return instance;
	}

	private void expandRoot()
	{
		// Loads the root group through updateGroup with no cached path information.
		tree.updateGroup(model, getRoot(), false, null);
	}

	public static void deleteInstance()
	{
		// viewMode is cleared together with the instance, so a new instance's first setMode is not
		// skipped.
		viewMode = "";
		instance = null;
	}

	public void viewType(int type)
	{
		if (viewType == type)
		{
			return;
		}
		// Sends a selection with a null node before switching, so every module's selectNode
		// receives null; refresh is skipped for null.
		handleEvent("Arbo.Select", new Object[1]);

		viewType = type;

		tree.stopEditing();
		// Captured before setViewType changes the model, so the view can scroll back to the same
		// path afterwards.
		TreePath tp = tree.getSelectionPath();

		model.setViewType(type, this);
		tree.scrollPathToVisible(tp);
	}

	public void setMode(String view)
	{
		if (viewMode.equals(view))
		{
			return;
		}
		viewMode = view;

		// If several modules are ModuleTable instances, the last one in the enumeration wins.
		if (tableComponent == null)
		{
			for (Enumeration<PanelModule> modules = TrackGW.Modules.elements(); modules.hasMoreElements();)
			{
				PanelModule module;
				module = modules.nextElement();
				if (module instanceof ModuleTable)
				{
					tableComponent = module.getComponent();
				}
			}
		}

		PanelModule selectedModule = null;
		JComponent panel = null;

		for (Enumeration<PanelModule> modules = TrackGW.Modules.elements(); modules.hasMoreElements();)
		{
			PanelModule module = modules.nextElement();
			if (module.getTitle().equals(view))
			{
				viewType(module.getViewType());

				// The map and the street view share a layered pane with OverlayLayout. Street view
				// sits one layer above the default so it draws over the map, and both are aligned
				// bottom-right so they anchor to the same corner.
				panel = new JLayeredPane();
                panel.setLayout(new OverlayLayout(panel));
                
				JComponent map = TrackGW.Action.getMap().getComponent();
				
				JComponent streetView = StreetView.getComponent();				
				map.setAlignmentX(Component.RIGHT_ALIGNMENT);
				map.setAlignmentY(Component.BOTTOM_ALIGNMENT);
				streetView.setAlignmentX(Component.RIGHT_ALIGNMENT);
				streetView.setAlignmentY(Component.BOTTOM_ALIGNMENT);

				((JLayeredPane)panel).setLayer(streetView, JLayeredPane.DEFAULT_LAYER + 1);
				panel.add(map);
				panel.add(streetView);

				JComponent compTop = panel;
				JComponent compBottom = tableComponent;

				// A table-based module takes the top pane inside a scroll pane, with the shared
				// table below. Any other module keeps the map on top and puts its own component at
				// the bottom.
				if (module.isTableBased())
				{
					compTop = new JScrollPane(module.getComponent());
				}
				else
				{
					compBottom = module.getComponent();
				}

				TrackGW.Action.getMapSplitPane().setTopComponent(compTop);
				TrackGW.Action.getMapSplitPane().setBottomComponent(compBottom);
				TrackGW.Action.getMapSplitPane().setDividerLocation(module.getViewRatio());

				selectedModule = module;
				break;
			}
		}

		// Every module is told the active module, which is null when no title matched view.
		for (Enumeration<PanelModule> modules = TrackGW.Modules.elements(); modules.hasMoreElements();)
		{
			PanelModule module = modules.nextElement();
			module.selectPanel(selectedModule);
		}

		// The current lead selection is sent again so that the new panel reflects the node already
		// selected.
		ArboNode node = null;
		TreePath tp = tree.getLeadSelectionPath();
		if (tp != null)
		{
			node = (ArboNode) tp.getLastPathComponent();
		}
		handleEvent("Arbo.Select", new Object[] { node });
	}

	public static boolean canAdd(ArboNode node)
	{
		// Missions never accept children. Groups accept them only with the "Im" right, and every
		// other item type returns false.
		if (node.item instanceof TMission)
		{
			return false;
		}
		if (node.item instanceof TGroup && TrackGW.check("Im"))
		{
			return true;
		}
		return false;
	}

	public static boolean canEdit(ArboNode node)
	{
		// Only missions and placeholders are editable, which matches the two branches of editNode.
		if (!(node.item instanceof TMission) && !(node.item instanceof TPlaceholder))
		{
			return false;
		}
		return true;
	}

	/**
	 * Un noeud à éditer a été cliqué. Identifier son type pour lancer l'action adéquate.
	 * 
	 * @param node
	 */
	protected void editNode(ArboNode node)
	{
		if (node.item instanceof TMission)
		{
			MissionManagement.editMission((TMission)node.item);
		}
		if (node.item instanceof TPlaceholder)
		{
			LentEditor mypanel;

			// The editor dialog is created without an owner frame.
			mypanel = new LentEditor((Frame) null);
			mypanel.setLent((TPlaceholder) node.item);
			mypanel.setVisible(true);
		}
	}

	/**
	 * Un noeud à ajouter a été cliqué. Identifier son type pour lancer l'action adéquate.
	 * 
	 * @param node
	 */
	protected void newNode(ArboNode node)
	{
		// Groups whose folderType is "Stock" or "Anomaly" never get new children through this
		// path.
		if (node.item instanceof TGroup)
		{
			if ("Stock".equals(((TGroup) node.item).folderType))
			{
				return;
			}
			if ("Anomaly".equals(((TGroup) node.item).folderType))
			{
				return;
			}
		}
		try
		{
			TItem item = null;

			switch (viewType)
			{
			case 2:
				item = new TGeofence();
				break;
			case 3:
				item = new TUser();
				break;
			case 4:
				item = new TSimCard();
				break;
			case 5:
				item = new TCredit();
				break;
			case 6:
				item = new TMapAnnotation();
				break;
			// For view types 0, 1 and 7 the user chooses among a group, a boundary group (with
			// right "Ib") and a mission (with right "MIm"). The list dialog appears only when more
			// than one choice exists.
			case 0:
			case 1:
			case 7:
				List<TItem> pl = new ArrayList<TItem>();

				TGroup tgroup = new TGroup();
				tgroup.name = "Groupe";
				pl.add(tgroup);
				if (TrackGW.check("Ib"))
				{
					tgroup = new TGroup();
					tgroup.name = "Groupe administratif (Service)";
					tgroup.boundary = true;
					pl.add(tgroup);
				}
				if (TrackGW.check("MIm"))
				{
					TMission tmission = new TMission();
					tmission.name = "Mission";
					pl.add(tmission);
				}

				if (pl.size() > 1)
				{
					JList itemList = new JList(pl.toArray(new TItem[pl.size()]));
					itemList.setSelectionBackground(Color.pink);
					itemList.setCellRenderer(new TItemListRenderer());
					itemList.setSelectedIndex(0);
					JOptionPane.showMessageDialog(null, itemList, bundle.getString("ArboPanel.ItemKindSelection"), JOptionPane.QUESTION_MESSAGE);
					// The choice is read after the dialog closes, whichever way it was closed. If
					// no value is selected, item is null and the method returns at the next check.
					item = (TItem) itemList.getSelectedValue();
				}
				else
				{
					item = pl.get(0);
				}
			default:
				break;
			}

			if (item == null)
			{
				return;
			}
			// The new item is parented to the clicked node's id.
			item.parentId = node.id;

			String name = JOptionPane.showInputDialog(bundle.getString("ArboPanel.EnterAName"));
			// A null name means the input dialog was cancelled; an empty name is accepted.
			if (name == null)
			{
				return;
			}
			item.name = name;

			if (item instanceof TMission)
			{
				// A mission under a real item copies that item's ancestors and then appends the
				// parent's id. If editMission returns false, nothing is created.
				if (node.item != null)
				{
					item.ancestors = new ArrayList<String>();
					item.ancestors.addAll(node.item.ancestors);
					item.ancestors.add(node.id);
				}
				if (!MissionManagement.editMission((TMission) item))
				{
					return;
				}
			}

			// For a SIM card the entered name is also used as its ccid.
			if (item instanceof TSimCard)
			{
				((TSimCard) item).ccid = item.name;
			}

			TItem tmpitem = null;

			try
			{
				// Creates the item on the server. For a mission, the "ua.comments" attribute is
				// then written in a second call against the id of the created item.
				tmpitem = TrackGW.Request.Service.newDefaultItem(item);

				if (item instanceof TMission)
				{
					String comment = item.attributes.get("ua.comments");

					Map<String, String> pairs = new HashMap<String, String>();
					pairs.put("ua.comments", comment);
					TrackGW.Request.Service.updateItemAttributes(tmpitem.id, pairs);

				}
			}
			catch (TrackServiceException e)
			{
			}

			// Success returns silently. Only a null tmpitem, for example after newDefaultItem
			// throws, shows the failure message; a failed comment update still counts as success.
			if (tmpitem != null)
			{
				return;
			}
			JOptionPane.showMessageDialog(null, bundle.getString("ArboPanel.ItemCreationFailed"));
		}
		catch (Exception e)
		{
			// Any other exception is reported to CrashReporter and no message is shown to the
			// user.
			CrashReporter.reportCrash(e);
			e.printStackTrace();
		}
	}

	/**
	 * Suppression d'un noeud sélectionné
	 * 
	 * @param node
	 */
	public void deleteNode(ArboNode node)
	{
		ArboNode parent = (ArboNode) node.getParent();
		// The root has no parent and cannot be deleted.
		if (parent == null)
		{
			return;
		}

		// Children of "Stock" or "Anomaly" groups can be deleted only with the "As" right.
		if (parent.item instanceof TGroup && !TrackGW.check("As"))
		{
			if ("Stock".equals(((TGroup) parent.item).folderType))
			{
				return;
			}
			if ("Anomaly".equals(((TGroup) parent.item).folderType))
			{
				return;
			}
		}
		try
		{
			// Only the server delete is requested; this method does not change the tree itself.
			TrackGW.Request.Service.deleteItem(node.id);
		}
		catch (Exception e)
		{
			CrashReporter.reportCrash(e);
			e.printStackTrace();
		}
	}

	/** Update du noeud sélectionné */
	public boolean updateNode(ArboNode node)
	{
		// The root is never updated.
		ArboNode parent = (ArboNode) node.getParent();
		if (parent == null)
		{
			return false;
		}

		try
		{
			TItem item = null;

			// Create the appropriate item to update
			switch (node.type)
			{
			// Groups, type 8 nodes, SIM cards and credits are fetched again from the server. SIM and
			// credit nodes also take the fresh copy. Other types are rebuilt from the node's own fields.
			case 0:
			case 8:
				item = TrackGW.Request.Service.getItem(node.id);
				if (item == null)
				{
					return false;
				}

				break;

			case 1:
				item = new TModule();
				// Modules need canRename. Their configuration ids and simId are copied from the
				// node's item so the update sends the current values.
				if (!canRename(node))
				{
					return false;
				}
				((TModule) item).currentConfigurationId = ((TModule) node.item).currentConfigurationId;
				((TModule) item).pendingConfigurationId = ((TModule) node.item).pendingConfigurationId;
				((TModule) item).simId = ((TModule) node.item).simId;

				break;

			case 2:
				item = new TGeofence();
				((TGeofence) item).definition = ((ArboNodeGeofence) node).getGeofence().getShape();
				break;

			case 3:
				item = new TUser();
				((TUser) item).level = ((ArboNodeUser) node).level;

				// Flags are bits: noDel is 1, noSupport is 2 and noExport is 4. For example, noDel
				// and noExport give 5. usermap contributes only its first character, or 0 when it
				// is empty.
				int x = 0;
				if (((ArboNodeUser) node).noDel)
				{
					x |= 1;
				}
				if (((ArboNodeUser) node).noSupport)
				{
					x |= 2;
				}
				if (((ArboNodeUser) node).noExport)
				{
					x |= 4;
				}
				((TUser) item).flags = x;
				((TUser) item).passcode = ((ArboNodeUser) node).passcode;
				((TUser) item).password = ((ArboNodeUser) node).password;
				((TUser) item).email = ((ArboNodeUser) node).mail;
				((TUser) item).fromip = ((ArboNodeUser) node).fromip;
				((TUser) item).map = ((ArboNodeUser) node).usermap.length() > 0 ? ((ArboNodeUser) node).usermap.charAt(0) : 0;
				((TUser) item).lang = ((ArboNodeUser) node).userlang;

				break;

			case 4:
				item = TrackGW.Request.Service.getItem(node.id);
				if (item == null)
				{
					return false;
				}

				((ArboNodeSimcard) node).sim = (TSimCard) item;
				break;

			case 5:
				item = TrackGW.Request.Service.getItem(node.id);
				if (item == null)
				{
					return false;
				}

				((ArboNodeCredit) node).credit = (TCredit) item;
				break;

			case 6:
				item = new TMapAnnotation();
				((TMapAnnotation) item).latitude = ((ArboNodeAnnotation) node).annot.latitude;
				((TMapAnnotation) item).longitude = ((ArboNodeAnnotation) node).annot.longitude;
				((TMapAnnotation) item).DBtimestamp = ((ArboNodeAnnotation) node).annot.DBtimestamp;
				break;

			case 7:
				return false;
			}

			// The node's name, id and order overwrite the item's fields, even for items just
			// fetched from the server, and the parent id comes from the tree parent.
			item.name = node.name;
			item.id = node.id;
			item.order = node.order;
			item.parentId = parent.id;

			// try to update the item
			try
			{
				// nodeChanged fires only when updateItem returns true, but the method returns true
				// either way once no exception occurs.
				if (TrackGW.Request.Service.updateItem(item))
				{
					Arbo.getArbo().model.nodeChanged(node);
				}
				return true;
			}
			catch (TrackServiceException e)
			{
				int x = e.getCode();
				e.printStackTrace();
				// Error code 1 shows the name-in-use alert; any other code only returns false.
				if (x == 1)
				{
					String msg = bundle.getString("Config.NameUsedAlert");
					TrackGW.Action.Alert("GeoPisteur", msg);
				}
				return false;
			}
		}
		catch (Exception e)
		{
			CrashReporter.reportCrash(e);
			e.printStackTrace();
			return false;
		}
	}

	/** Teste si un déplacement est autorisé */
	public boolean canMove(ArboNode node, ArboNode target)
	{
		// Skip for everything that is not groups
		if (target.type != 0)
		{
			return false;
		}

		// Only type 0 targets get this far, which is why target.item can be cast to TGroup below.
		// Moving requires the "Tm" right, and "Anomaly" groups never accept drops.
		if (!TrackGW.check("Tm"))
		{
			return false;
		}

		if ("Anomaly".equals(((TGroup) target.item).folderType))
		{
			return false;
		}

		// Drop on themself
		switch (node.type)
		{
		// A group cannot be dropped on itself, and the logged-in user's own node cannot be moved.
		case 0:
			if (node.id.equals(target.id))
			{
				return false;
			}
			break;

		case 3:
			if (node.id.equals(TrackGW.Request.User.id))
			{
				return false;
			}
			break;

		default:
			break;
		}
		return true;
	}

	/** Déplacement d'un noeud */
	public void moveNode(ArboNode node, ArboNode target, int index)
	{
		// The root cannot be moved.
		ArboNode parent = (ArboNode) node.getParent();
		if (parent == null)
		{
			return;
		}

		if (!canMove(node, target))
		{
			return;
		}

		// Do not allow dropping into its own descendant
	    ArboNode n = target;
	    // Climbs from the target toward the root and aborts if it meets the moved node. Example:
	    // moving A into A/B/C checks C, then B, then A, and stops there.
	    while(n != null)
	    {
	    	if (n.id.equals(node.id))
	    	{
	    		return;
	    	}
	    	n = (ArboNode) n.getParent();
	    }
		try
		{
			// index is the insertion position among the target's children, passed on to the
			// service.
			TrackGW.Request.Service.setItemLocation(node.id, target.id, index);
		}
		catch (Exception e)
		{
			CrashReporter.reportCrash(e);
			e.printStackTrace();
		}
	}

	@Override
	public void handleEvent(String eventName, Object[] parameters)
	{
		if (eventName.equals("Arbo.Select"))
		{
			// On selection the node is refreshed, and its name is recorded for crash reports
			// before the modules see it.
			ArboNode node = (ArboNode) parameters[0];
			if (node != null)
			{
				node.refresh();
			}

			CrashReporter.setInfo("Selected Module", (node != null && node.name != null) ? node.name : "null");
		}

		// Add, Remove, Select and Edit are forwarded to every module. Arbo.Add goes straight to
		// each module's checkNode and does not change node.selected.
		for (Enumeration<PanelModule> modules = TrackGW.Modules.elements(); modules.hasMoreElements();)
		{
			PanelModule module = modules.nextElement();
			if (eventName.equals("Arbo.Add"))
			{
				module.checkNode((ArboNode) parameters[0]);
			}
			if (eventName.equals("Arbo.Remove"))
			{
				module.uncheckNode((ArboNode) parameters[0]);
			}
			if (eventName.equals("Arbo.Select"))
			{
				module.selectNode((ArboNode) parameters[0]);
			}
			if (eventName.equals("Arbo.Edit"))
			{
				module.updateNode((ArboNode) parameters[0]);
			}
		}
		// Edit and add clicks are handled here rather than by the modules. After an add, the
		// selected path is expanded.
		if (eventName.equals("Arbo.EditItemClick"))
		{
			editNode((ArboNode) parameters[0]);
		}

		if (eventName.equals("Arbo.AddItemClick"))
		{
			newNode((ArboNode) parameters[0]);
			tree.expandPath(tree.getSelectionPath());
		}
	}

	/**
	 * @param node
	 * @return true if the node is renamable
	 */
	public boolean canRename(ArboNode node)
	{
		// Every type first needs "Im", or "Mn" for modules (type 1). Example: a type 2 node with
		// "Gm" and "Mn" but no "Im" is still refused.
		if (!(TrackGW.check("Im") || (TrackGW.check("Mn") && node.type == 1)))
		{
			return false;
		}

		switch (node.type)
		{
		case 0:
			return true;
		case 1:
			// MissionStorage modules need "MIm" instead of "Mn".
			if (ModuleType.getTypeForItem(node.item).equals("MissionStorage"))
			{
				return TrackGW.check("MIm");
			}
			return TrackGW.check("Mn");
		case 2:
			return TrackGW.check("Gm");
		case 3:
			return TrackGW.check("Um");
		case 4:
			return TrackGW.check("Aa");
		case 5:
			return TrackGW.check("Pm");
		case 6:
			return TrackGW.check("ANm");
		case 7:
			if (TrackGW.check("Ca") && !node.checkbox)
			{
				// a checked node cannot be edited anymore
				return true;
			}
			return false;
		// Type 8 needs nothing beyond the first check.
		case 8:
			return true;
		}
		return false;
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		// Only the Delete key acts; keyTyped and keyReleased do nothing.
		if (e.getKeyCode() == KeyEvent.VK_DELETE)
		{
			TreePath path = tree.getSelectionPath();
			if (path == null)
			{
				return;
			}
			ArboNode node = (ArboNode) path.getLastPathComponent();
			
            boolean requireDoubleConfirmCarefully = false;
            boolean requireDoubleConfirmExtraCareModule = false;
            
			// Modules need "Md", or "MSd" for MissionStorage, and always get both confirmations,
			// the second one a typed code.
			if (node.type == 1)
			{
				String right = "Md";
				if ("MissionStorage".equals(((ArboNodeModule) node).moduleType)) {
					right = "MSd";
				}
				if (!TrackGW.check(right)) {
					return;
				}
				requireDoubleConfirmCarefully = true;
				requireDoubleConfirmExtraCareModule = true;
			}
			// Type 0 nodes whose item type is "#Mission" need "MId" and get a second plain
			// confirmation.
			if (node.type == 0 && ModuleType.getItemTypeForItem(node.item).equals("#Mission"))
			{
			    String right = "MId";
                if (!TrackGW.check(right)) {
                    return;
                }
                requireDoubleConfirmCarefully = true;                
			}
            if (node.type == 0 && ModuleType.getItemTypeForItem(node.item).equals("#Mission"))
            {
                String right = "MId";
                if (!TrackGW.check(right)) {
                    return;
                }
                requireDoubleConfirmCarefully = true;                
            }
			// Type 7 nodes can be deleted only when they are "#Smartphone" items and the "Mp"
			// right is held.
			if (node.type == 7)
			{
			    if (!ModuleType.getItemTypeForItem(node.item).equals("#Smartphone") || !TrackGW.check("Mp"))
			    {
			        return;
			    }
			    requireDoubleConfirmCarefully = true;
			}
            if (node.type == 8)
            {
                if (!TrackGW.check("As"))
                {
                    return;
                }
                requireDoubleConfirmCarefully = true;
            }
			// Deletion is offered when canRename allows it or a careful flag is set. Example: a
			// plain type 0 group with "Im" passes canRename and gets a single confirmation.
			if (canRename(node) || requireDoubleConfirmCarefully)
			{
				String msg = bundle.getString("Arbo.confirmDeletion") + " " + node.name + " ?";
				if (TrackGW.Action.Confirm("Geopisteur", msg))
				{
				    boolean doubleConfirmed = true;
				    
				    if (requireDoubleConfirmExtraCareModule)
				    {
				        String code = "";
				        // Builds an 8-digit random code. Adding floor(random*10), which is 0 to 9,
				        // to '0' and casting to char gives a digit; for instance 0.73 gives 7.3,
				        // then 7, then '7'.
				        for (int i = 0; i < 8; i ++)
				        {
				            code += (char)('0' + Math.floor(Math.random() * 10));
				        }
				        
				        String disclaimerPart = bundle.getString("Arbo.confirmDeletionExtraCare");
				        
				        // The name and the code are formatted into the localized warning.
				        // StrongConfirm receives the same code along with the message.
				        String extraMsg = String.format(disclaimerPart, node.name, code, code);		    
                        
                        doubleConfirmed = TrackGW.Action.StrongConfirm("GeoPisteur", extraMsg, code);
				    } else if (requireDoubleConfirmCarefully) {
                        String extraMsg = bundle.getString("Arbo.confirmDeletionCarefully") + " " + node.name + " ?";                         
                        doubleConfirmed = TrackGW.Action.Confirm("Geopisteur", extraMsg);				        
				    }
				    if (doubleConfirmed) {
				        deleteNode(node);
				    }
				}
			}
		}
	}

	public JCheckBoxTree getTree()
	{
		return tree;
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		// The tab index is used as an index into TrackGW.Modules, which relies on the tabs having
		// been added in module order.
		setMode(TrackGW.Modules.get(getSelectedIndex()).getTitle());
	}

	@Override
	public void notificationServiceEvent(String origin, String type, String[] parameters)
	{
		// For "tree" notifications, origin is looked up as a group (type 0). Only groups already
		// loaded (not stubs) are reloaded; stubs load when they are expanded. Failures are only
		// printed.
		if (type.equals("tree"))
		{
			try
			{
			    ArboNode root = (ArboNode)model.getRoot();
			    ArboNode node = root.lookupById(0, origin);
				if (node != null && !node.stub)
				{
					tree.updateGroup(model, node, false, null);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
	{
		ArboNode node = (ArboNode) event.getPath().getLastPathComponent();
		// Lazy loading: a stub group gets its children from updateGroup just before it opens.
		if (node != null && node.type == 0 && node.stub)
		{
			System.out.println("Need to refresh node:" + node + " group:" + node.id);
			
			tree.updateGroup(model, node, false, null);
		}
	}

	@Override
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
	{
	}
	
	private Map<String, TItemInfo> createPathCache(String itemId)
	{
    	boolean verifyVisible = true;
    	
    	boolean listGroupChildren = true;

        // Asks the service for information on the item, with visibility checking and group
        // children listed. The returned map is keyed by item id, so expandToItem can resolve
        // ancestors that are not yet in the tree.
        Map<String, TItemInfo> itemsInfos = TrackGW.Request.Service.getItemsInfo(new String[] { itemId }, verifyVisible, listGroupChildren);
        
        return itemsInfos;
	}
	
	public ArboNode expandToItem(String itemId)
	{
		// The local tree is searched first. Otherwise the item is fetched together with its path
		// information, and the result is null when the service returns nothing usable.
		TItem item = lookupItemById(itemId, false);
		if (item != null)
		{
			return expandToItem(item, null);
		}
		else
		{
			Map<String, TItemInfo>itemsInfos = createPathCache(itemId);
	        if (itemsInfos == null)
	        {
	            return null;
	        }
	        
	        TItemInfo itemInfo = itemsInfos.get(itemId);
		
			if (itemInfo == null)
			{
				return null;
			}
			TItem item1 = itemInfo.item;
			if (item1 == null)
			{
				return null;
			}
			return expandToItem(item1, itemsInfos);
		}
	}

	public ArboNode expandToItem(TItem item, Map<String, TItemInfo> itemsInfos)
	{
	    // An item without a parent, such as the root itself, gives null.
	    if (item.parentId == null)
	    {
	        return null;
	    }
	    
		ArboNode root = (ArboNode)model.getRoot();
		
		if (!item.parentId.equals(root.id))
		{		
			TItem parent = lookupItemById(item.parentId, false);
			if (parent == null)
			{
			    // The path cache is built only when a parent is missing from the tree, and it is
			    // passed down so deeper levels reuse it.
			    if (itemsInfos == null)
			    {
			        itemsInfos = createPathCache(item.id);
			    }
			    
			    if (!itemsInfos.containsKey(item.parentId))
			    {
			        return null;
			    }
			    parent = itemsInfos.get(item.parentId).item;
			}
			
			root = expandToItem(parent, itemsInfos);
			if (root == null)
			{
				return null;
			}
		}

		// The item is looked up only among the resolved parent's subtree, using the node type
		// derived from the item.
		ArboNode node = root.lookupById(ArboNode.getTypeForTItem(item), item.id);
		if (node != null && node.stub)
		{			
			tree.updateGroup(model, node, false, itemsInfos);			
		}
				
		return node;
	}
	
	public ArboNode getRoot()
	{
		ArboNode root = (ArboNode)model.getRoot();
		
		return root;
	}
	
	public ArboNode getNodeById(String id)
	{
	    return getRoot().lookupById(id);
	}
	
	public static ArboNode lookupNodeById(String id)
	{
		return Arbo.getArbo().getNodeById(id);
	}
	
	public static TItem lookupItemById(String id, boolean contactServer)
	{
	    // Static lookups go through getArbo, so they create the shared instance if it does not
	    // exist yet.
	    ArboNode node = Arbo.getArbo().getNodeById(id);
	    if (node != null && node.item != null)
	    {
	        return node.item;
	    }	    
	    
	    // The server is contacted only when contactServer is true and the tree has no item for the
	    // id.
	    if (contactServer)
	    {
	        return TrackGW.Request.Service.getItem(id);
	    }
	    return null;
	}

	/**
	 * A checkbox is toggled on a node. Check it and invoke toggling on modules
	 */
	public void checkNode(ArboNode node)
	{
		// Only nodes with a checkbox can be checked. An already checked node is left alone, so the
		// modules are notified once per real change.
		if (!node.checkbox)
		{
			return;
		}
		
		if (node.selected) {
			return;
		}
		
		node.selected = true;
		model.nodeChanged(node);

		for (Enumeration<PanelModule> modules = TrackGW.Modules.elements(); modules.hasMoreElements();)
		{
			PanelModule module;
			module = modules.nextElement();
			module.checkNode(node);
		}
	}

	/**
	 * Un checkbox is toggled on a node. Uncheck it and invoke toggling on modules
	 */
	public boolean uncheckNode(ArboNode node)
	{
		// Returns true only when the node actually went from checked to unchecked, which is what
		// uncheckAll relies on.
		if (!node.checkbox)
		{
			return false;
		}
		
		if (!node.selected)
		{
			return false;
		}

		node.selected = false;
		model.nodeChanged(node);

		for (Enumeration<PanelModule> modules = TrackGW.Modules.elements(); modules.hasMoreElements();)
		{
			PanelModule module;
			module = modules.nextElement();
			module.uncheckNode(node);
		}
		return true;
	}

	/**
	 * Uncheck all checked nodes
	 */
	public Set<String> uncheckAll()
	{
		ArboNode root = (ArboNode)model.getRoot();
		// Breadth-first over the nodes currently in the tree. The returned ids can be given back
		// to checkAll to restore the checks.
		Enumeration<?> e = root.breadthFirstEnumeration();
		
		Set<String> ids = new HashSet<String>();
		while (e.hasMoreElements())
		{
			ArboNode node = (ArboNode) e.nextElement();
			if (uncheckNode(node))
			{
				ids.add(node.id);
			}
		}
		return ids;
	}
	
	/** 
	 * Converse method to uncheck all
     * @param ids Items to be checked.
     */
	public void checkAll(Set<String> ids)
	{
		if (ids == null)
		{
			return;
		}
		// Each id is expanded into the tree, loading groups as needed, then selected and checked;
		// ids that cannot be resolved are skipped. Because selectNode replaces the selection, the
		// last resolved id stays selected.
		for (String id : ids)
		{
		    ArboNode node = expandToItem(id);
		    if (node == null)
			{
				continue;
			}
			
			selectNode(node);
		    checkNode(node);
	    }
	}
	
	
	/**
	 * @param node
	 * @return if passed node is currently being edited.
	 */
	public static boolean isEditing(ArboNode node)
	{
		// Returns false when no instance exists, without creating one.
		if (instance == null)
		{
			return false;
		}
		return instance.isEditingNode(node);
	}
	
	private boolean isEditingNode(ArboNode node)
	{
		// A node announced through aboutToEditNode counts as being edited even before the tree
		// enters edit mode.
		if (node.equals(aboutToEditNode_)) {
		    return true;
		}

		if (!getTree().isEditing())
		{
			return false;
		}
		Object editingNode = getTree().getEditingPath().getLastPathComponent();
		
		return editingNode.equals(node);
	}
	
	/**
	 * Node announced by aboutToEditNode; isEditingNode compares against it first.
	 */
	static ArboNode aboutToEditNode_ = null;
	
	public static void aboutToEditNode(Object node)
	{
		// The argument is cast to ArboNode, so null is accepted and any other type throws
		// ClassCastException.
		aboutToEditNode_ = (ArboNode)node;
	}
}
