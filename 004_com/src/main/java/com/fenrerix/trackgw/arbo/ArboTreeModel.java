/*
 * Presents a filtered view of an ArboNode tree to Swing: each node caches in modelState the
 * children that nodeShown accepts for the current viewType, and getChildCount, getChild and
 * getIndexOfChild answer only from that cache, building it on first use. Changing the view clears
 * selection on hidden nodes, then updateView walks the tree comparing old and new caches and fires
 * removal and insertion events. Insert, remove and change notifications take raw child indices,
 * map them to positions in the filtered cache, and drop hidden children before firing. Each node's
 * counter is derived from its arboStats for the current view, and panel modules in TrackGW.Modules
 * are told about changed nodes.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.neotrack.dto.TCredit;
import com.fenrerix.neotrack.dto.TGeofence;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TMapAnnotation;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TSimCard;
import com.fenrerix.neotrack.dto.TUser;
import com.fenrerix.trackgw.NamedEventListener;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ArboTreeModel extends DefaultTreeModel {
	
	private static final long serialVersionUID = 1L;
    /**
     * Current view; selects both which children are visible (nodeShown) and which stats feed the
     * counters (updateCount).
     */
    protected int viewType;
    private Arbo arbo;
    
	public ArboTreeModel(Arbo arbo, ArboNode root, int view) {
		super(root);
		this.arbo = arbo;
		viewType = view;
		// Only the root's counter is computed here; other nodes get theirs as updateView,
		// nodesWereInserted or updateCount reach them.
		updateCount(root, false);
	}

	/**
	 * Does nothing when the view is unchanged; callback must be non-null whenever a selected node
	 * becomes hidden.
	 */
	public synchronized void setViewType(int view, NamedEventListener callback) {
		if (viewType == view)
			return;
		viewType = view;
		ArboNode root = (ArboNode) this.getRoot();
		Enumeration enu = root.breadthFirstEnumeration();
		while (enu.hasMoreElements()) {
			ArboNode node = (ArboNode) enu.nextElement();
			ArboNode parent = (ArboNode) node.getParent();
			// Each node is tested against its own parent only, so a node under a hidden ancestor
			// is judged on its own; only nodes that were selected are reported as "Arbo.Remove".
			if (!nodeShown(node, parent)) {
				boolean sel = node.selected;
				node.selected = false;
				if (sel)
					callback.handleEvent("Arbo.Remove", new Object[] { node });
			}
		}
		updateView(root);
	}

	@SuppressWarnings("unchecked")
	protected void updateView(TreeNode treeNode) {
		ArboNode node = (ArboNode) treeNode;
		updateCount(node, false);
		if (node.modelState != null) {
			Vector oldState = node.modelState;
			buildModelState(node);
			int osz = oldState.size();
			int nsz = node.modelState.size();
			Object nnodes[] = new Object[nsz];
			int niis[] = new int[nsz];
			int nnum = 0;
			Object onodes[] = new Object[osz];
			int oiis[] = new int[osz];
			int onum = 0;
			for (int i = 0; i < osz; i++) {
				ArboNode n = (ArboNode) oldState.elementAt(i);
				if (!node.modelState.contains(n)) {
					onodes[onum] = n;
					oiis[onum++] = i;
				}
			}
			// Trims the arrays to the real entry count so the event carries no trailing null nodes
			// or zero indices.
			if (onum < osz) {
				int xiis[] = new int[onum];
				Object xnodes[] = new Object[onum];
				System.arraycopy(oiis, 0, xiis, 0, onum);
				System.arraycopy(onodes, 0, xnodes, 0, onum);
				oiis = xiis;
				onodes = xnodes;
			}
			for (int i = 0; i < nsz; i++) {
				ArboNode n = node.modelState.elementAt(i);
				if (!oldState.contains(n)) {
					nnodes[nnum] = n;
					niis[nnum++] = i;
				}
			}
			if (nnum < nsz) {
				int xiis[] = new int[nnum];
				Object xnodes[] = new Object[nnum];
				System.arraycopy(niis, 0, xiis, 0, nnum);
				System.arraycopy(nnodes, 0, xnodes, 0, nnum);
				niis = xiis;
				nnodes = xnodes;
			}
			// Removal is fired before insertion so listeners apply old indices to the old list
			// first; both fire even when their arrays are empty.
			fireTreeNodesRemoved(this, getPathToRoot(treeNode), oiis, onodes);
			fireTreeNodesInserted(this, getPathToRoot(treeNode), niis, nnodes);
		} else {
			buildModelState(node);
		}
		// Recursion follows only the newly visible children; leaves just get their counter
		// refreshed.
		for (int i = 0; i < node.modelState.size(); i++) {
			ArboNode item = node.modelState.elementAt(i);
			if (item.getChildCount() != 0)
				updateView(item);
			else
				updateCount(item, false);
		}
	}
	
	/**
	 * Counts visible children only, not the node's raw children.
	 */
	public synchronized int getChildCount(Object node) {
		ArboNode anode = (ArboNode) node;
		if (anode.modelState == null)
			buildModelState(anode);
		return anode.modelState.size();
	}

	@SuppressWarnings("unchecked")
	protected void buildModelState(ArboNode node) {
		Vector vec = new Vector();
		int cnt = node.getChildCount();
		for (int i = 0; i < cnt; i++) {
			ArboNode item = (ArboNode) node.getChildAt(i);
			if (nodeShown(item, node)) {
				vec.add(item);
			}
		}
		node.modelState = vec;
	}

	private boolean nodeShownType(ArboNode node, ArboNode parent, int type) {
		// A child of a parent of the given kind is shown whatever its own type, and a node of type
		// 0 is always shown.
		if (ArboNode.kindOf(node, type) || node.type == 0 || ArboNode.kindOf(parent, type))
			return true;
		return false;
	}

	/**
	 * Views 1, 2 and 4/5 accept a second kind besides their own (view 1 also kind 8, view 2 also
	 * kind 6, views 4 and 5 accept each other's kinds); any other view accepts only the kind equal
	 * to its number.
	 */
	private boolean nodeShown(ArboNode node, ArboNode parent) {
		switch (viewType) {
		case 1:
			if (nodeShownType(node, parent, 8) || nodeShownType(node, parent, viewType))
				return true;
			break;
		case 2:
			if (nodeShownType(node, parent, 2) || nodeShownType(node, parent, 6))
				return true;
			break;
		case 4:
		case 5:
			if (nodeShownType(node, parent, 5) || nodeShownType(node, parent, 4))
				return true;
			break;
		default:
			return nodeShownType(node, parent, viewType);
		}
		return false;
	}

	private void updateCount(ArboNode item, boolean removable) {
		// A counter of -1 is never drawn, since the renderer shows only counts above zero.
		if (TrackGW.hideCounters) {
			item.arboCount = -1;
			return;
		}
		if (item.arboStats == null)
			return;
		int c;
		switch (viewType) {
		// View 0 totals every entry in the stats; every other view counts one or two item classes,
		// with TModule as the fallback.
		case 0:
			c = statCount(item.arboStats, null);
			break;
		case 2:
			c = statCount(item.arboStats, TMapAnnotation.class) + statCount(item.arboStats, TGeofence.class);
			break;
		case 3:
			c = statCount(item.arboStats, TUser.class);
			break;
		case 4:
			c = statCount(item.arboStats, TSimCard.class);
			break;
		case 5:
			c = statCount(item.arboStats, TCredit.class);
			break;
		default:
			c = statCount(item.arboStats, TModule.class);
			break;
		}
		if (item.arboCount != c) {
			item.arboCount = c;
			// A nodeChanged event is raised only when the value really changed and the caller is
			// not itself about to fire an event for the node (nodesWereInserted passes true).
			if (!removable)
				this.nodeChanged(item);
		}
	}

	/**
	 * Stats are keyed by fully qualified class name; a missing key counts 0, and a null class sums
	 * all values, e.g. {TModule:3, TUser:2} gives 5.
	 */
	private int statCount(Map<String, Integer> arboStats, Class<? extends TItem> cls) {
		if (cls != null) {
			Integer i = arboStats.get(cls.getName());
			return (i == null) ? 0 : i;
		}
		int c = 0;
		for (Integer i : arboStats.values())
			c += i;
		return c;
	}

	public synchronized Object getChild(Object node, int index) {
		ArboNode anode = (ArboNode) node;
		if (anode.modelState == null)
			buildModelState(anode);
		// index is a position in the filtered list; an out-of-range index makes Vector.elementAt
		// throw.
		return anode.modelState.elementAt(index);
	}

	public synchronized int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null)
			return -1;
		ArboNode anode = (ArboNode) parent;
		if (anode.modelState == null)
			buildModelState(anode);
		// Returns -1 for a null argument or a child that is hidden in the current view.
		return anode.modelState.indexOf(child);
	}

	/**
	 * Searches every node, hidden or not, depth-first, and returns the raw path of the first whose
	 * id matches, or null when none does.
	 */
	public TreeNode[] getPath(String id) {
		ArboNode root = (ArboNode) this.getRoot();
		Enumeration enu = root.depthFirstEnumeration();
		if (enu == null)
			return null;
		while (enu.hasMoreElements()) {
			ArboNode node = (ArboNode) enu.nextElement();
			if (node.id.equals(id)) {
				return node.getPath();
			}
		}
		return null;
	}
	public ArboNode[] searchNodes(String str) {
		List<ArboNode> nodes = new ArrayList<ArboNode>();
		ArboNode root = (ArboNode) this.getRoot();
		Enumeration enu = root.depthFirstEnumeration();
		if (enu != null) {
			while (enu.hasMoreElements()) {
				ArboNode node = ((ArboNode) enu.nextElement());
				// Only nodes of type 1 or 7 are cast to ArboNodeModule and matched on their sn as
				// well as their name.
				boolean snc = node.type == 1 || node.type == 7 ? 
						((ArboNodeModule)node).sn.toLowerCase().contains(str.toLowerCase()) : false;
				if ((node.name != null && node.name.toLowerCase().contains(str.toLowerCase())) || snc)
					nodes.add(node);
			}
		}
		// Matches include hidden nodes and are returned sorted by name, ignoring case.
		Collections.sort(nodes, new NodeAlphaComparator(this));
		return nodes.toArray(new ArboNode[0]);
	}
	public synchronized void insertNodeInto(MutableTreeNode newChild,MutableTreeNode parent, int index) {
		parent.insert(newChild, index);
		int[] newIndexs = new int[1];
		// The raw index is read back from the parent; nodesWereInserted maps it to the filtered
		// position.
		newIndexs[0] = parent.getIndex(newChild);
		nodesWereInserted(parent, newIndexs);
	}
	public synchronized void removeNodeFromParent(MutableTreeNode node) {
		ArboNode parent = (ArboNode)node.getParent();
		if (parent == null)
			throw new IllegalArgumentException("node does not have a parent.");

		int[] childIndex = new int[1];
		Object[] removedArray = new Object[1];

		// The raw index is taken before removal, but nodesWereRemoved recomputes the position from
		// the still-unrefreshed cache.
		childIndex[0] = parent.getIndex(node);
		parent.remove(node);
		removedArray[0] = node;
		nodesWereRemoved(parent, childIndex, removedArray);
	}
	
	public synchronized void nodeChanged(TreeNode node) {
		if (node != null) {
			// Every panel module is told about the node before any tree event is fired.
			Enumeration enu = TrackGW.Modules.elements();
			while (enu.hasMoreElements()) {
				PanelModule item = (PanelModule) enu.nextElement();
				item.updateNode((ArboNode) node);
			}
		}
		if (listenerList != null && node != null) {
			TreeNode parent = node.getParent();
			if (parent != null) {
				int anIndex = parent.getIndex(node);
				int[] cIndexs = new int[1];
				cIndexs[0] = anIndex;
				nodesChanged(parent, cIndexs);
			}
			else if (node == this.getRoot()) {
				// The root has no parent index, so it is reported with null indices.
				nodesChanged(node, null);
			}
		}
	}
	
	public synchronized void nodesWereInserted(TreeNode parent, int[] childIndices) {
		if (listenerList != null && parent != null && childIndices != null && childIndices.length > 0) {
			// The cache must be rebuilt first so the new children have filtered positions;
			// children hidden in this view get -1 and are dropped from the event.
			buildModelState((ArboNode) parent);
			int cCount = childIndices.length;
			Object[] newChildren = new Object[cCount];
			int[] newIIs = new int[cCount];
			int rNum = 0;
			for (int counter = 0; counter < cCount; counter++) {
				newChildren[rNum] = parent.getChildAt(childIndices[counter]);
				updateCount((ArboNode) newChildren[rNum], true);
				newIIs[rNum] = getIndexOfChild(parent, newChildren[rNum]);
				if (newIIs[rNum] != -1)
					rNum++;
			}
			if (rNum < cCount) {
				Object[] trimmedArray = new Object[rNum];
				int[] trimmedIIs = new int[rNum];
				System.arraycopy(newChildren, 0, trimmedArray, 0, rNum);
				System.arraycopy(newIIs, 0, trimmedIIs, 0, rNum);
				newChildren = trimmedArray;
				newIIs = trimmedIIs;
			}
			// let the panel modules refresh every node up to the root
			for (TreeNode item : getPathToRoot(parent)) {
				Enumeration enu = TrackGW.Modules.elements();
				while (enu.hasMoreElements()) {
					PanelModule mitem = (PanelModule) enu.nextElement();
					mitem.updateNode((ArboNode) item);
				}
			}
			fireTreeNodesInserted(this, getPathToRoot(parent), newIIs, newChildren);
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized void nodesWereRemoved(TreeNode parent, int[] childIndices, Object[] removedChildren) {
		if (parent != null && childIndices != null) {
			ArboNode anode = (ArboNode) parent;
			// keep only the children that were visible in the previous model state
			int newSize = 0;
			for (int i = 0; i < removedChildren.length; i++) {
				int anIndex = getIndexOfChild(parent, removedChildren[i]);
				if (anIndex != -1) {
					childIndices[newSize] = anIndex;
					removedChildren[newSize++] = removedChildren[i];
				}
			}
			if (newSize < removedChildren.length) {
				int[] newIIs = new int[newSize];
				Object[] newChildren = new Object[newSize];
				System.arraycopy(childIndices, 0, newIIs, 0, newSize);
				System.arraycopy(removedChildren, 0, newChildren, 0, newSize);
				childIndices = newIIs;
				removedChildren = newChildren;
			}
			buildModelState(anode);
			fireTreeNodesRemoved(this, getPathToRoot(parent), childIndices, removedChildren);
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized void nodesChanged(TreeNode parent, int[] childIndices) {
		if (parent != null) {
			if (childIndices != null) {
				buildModelState((ArboNode) parent);
				int cCount = childIndices.length;
				Object[] changedChildren = new Object[cCount];
				int[] newIIs = new int[cCount];
				int rNum = 0;
				for (int counter = 0; counter < cCount; counter++) {
					changedChildren[rNum] = parent.getChildAt(childIndices[counter]);
					newIIs[rNum] = getIndexOfChild(parent, changedChildren[rNum]);
					if (newIIs[rNum] != -1)
						rNum++;
				}
				if (rNum < cCount) {
					Object[] trimmedArray = new Object[rNum];
					int[] trimmedIIs = new int[rNum];
					System.arraycopy(changedChildren, 0, trimmedArray, 0, rNum);
					System.arraycopy(newIIs, 0, trimmedIIs, 0, rNum);
					changedChildren = trimmedArray;
					newIIs = trimmedIIs;
				}
				fireTreeNodesChanged(this, getPathToRoot(parent), newIIs, changedChildren);
			} else if (parent == getRoot()) {
				fireTreeNodesChanged(this, getPathToRoot(parent), null, null);
			}
		}
	}

	/**
	 * The edited value's text becomes the node name, then Arbo refreshes the node and receives an
	 * "Arbo.Edit" event.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		ArboNode node = (ArboNode) path.getLastPathComponent();
		node.name = newValue.toString();
		arbo.updateNode(node);
		arbo.handleEvent("Arbo.Edit", new Object[] { node });
	}
}
