package com.fenrerix.trackgw.arbo;

import com.fenrerix.common.CrashReporter;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TItemInfo;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TPlaceholder;
import com.fenrerix.trackgw.NamedEventListener;
import com.fenrerix.trackgw.TrackGW;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A JTree which uses ArboNode instead of DefaultMutableTreeNode.
 **/

public class JCheckBoxTree extends JTree implements TreeSelectionListener {
    
    /**
     * Always false here; nothing in this class reads it.
     */
    private static final long serialVersionUID = 1L;

    public static String module;
    
    /**
     * Set to true only after updateNodes(model) has finished without an exception.
     */
    public boolean treeCompleted = false;
    
    /** The point.*/
    public Point lastMousePress;
    
    /** The event handler. */
    protected NamedEventListener eventHandler;
    
    protected MenuArboRenderer editorRenderer;
    
    private Arbo arbo;    
    
    static ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

    /**
     * Define a Comparator to order Items by the Order field
     */
    private static Comparator<? super TItem> itemSorter = new Comparator<TItem>() {
        
        public int compare(TItem o1, TItem o2) {
            // Sorts ascending by order. Collections.sort is stable, so items with equal order keep
            // the sequence in which the info map produced them.
            return Integer.valueOf(o1.order).compareTo(o2.order);
        }
    };
    public static final boolean debugTree = false;
    
    
    /**
     * Default CheckBoxTree constructor.
     * 
     * @param arbo
     *            the arbo
     * @param eventHandler
     *            the event handler
     */
    public JCheckBoxTree(Arbo arbo, NamedEventListener eventHandler) {
        super();
        this.arbo = arbo;
        toggleClickCount = 2;
        setLayout(null);
        rowHeight = 16;
        visibleRowCount = 20;
        rootVisible = true;
        MenuArboRenderer renderer = new MenuArboRenderer();
        CheckBoxTreeCellRenderer checkBoxTreeCellRenderer = new CheckBoxTreeCellRenderer(renderer);
        setCellRenderer(checkBoxTreeCellRenderer);
        this.eventHandler = eventHandler;
        editorRenderer = new MenuArboRenderer();
        setCellEditor(new CheckBoxTreeCellEditor(this, editorRenderer));
        setEditable(true);
        scrollsOnExpand = true;
        setOpaque(false);
        setBackground(null);
        updateUI();
        // The model is built last, after the renderer and editor are in place. createNodes()
        // returns null when fetching the root fails, and the model then gets a null root.
        final ArboTreeModel model = new ArboTreeModel(this.arbo,createNodes(),TreeSelectionModel.SINGLE_TREE_SELECTION);
        setModel(model);

        addMouseListener(new SelReminderListener(this));
        addTreeSelectionListener(this);
    }
    
    /**
     * This method checks if a node is editable. Additionally to the usual
     * check of the editable flag, it also checks if the arbo allows
     * renaming the node.
     * 
     * @see javax.swing.JTree#isPathEditable(javax.swing.tree.TreePath)
     */
    public boolean isPathEditable(TreePath path) {
        // Both checks must pass: arbo's rename rule first, then the editable flag.
        ArboNode realNode = (ArboNode) path.getLastPathComponent();
        if( !arbo.canRename(realNode))
        	return false;
        
        if( !isEditable() ) {
        	// Wenn das Editieren nicht gesetzt ist, können wir auch
        	// keinen editor bekommen
        	return false;
        }
        
        return true;
    }

    /**
     * Create the root node for the tree.
     * 
     * @return the root node for the tree
     */
    private static ArboNode createNodes() {
    	// Builds only the root. Its children are filled later by updateNodes(model).
    	try {
    		ArboNode nodeRoot = createNode(TrackGW.Request.Root,null);
    		// Marked as a stub so that no children are built here.
    		nodeRoot.stub = true;
    		return nodeRoot;
    	} catch( Exception e) {
    		CrashReporter.reportCrash(e);
    		e.printStackTrace();
    	}
    	// Reached only after a failure has been reported.
    	return null;
    }
    
    /**
     * Update the nodes of the tree
     * @param model the model
     * @return true if the tree was altered
     */
    public boolean updateNodes(final ArboTreeModel model) {
    	boolean altered = false;
        // Holds the model's lock, so updates against the same model never interleave.
        synchronized(model) {
        	try {
        		final ArboNode parentNode = (ArboNode) getModel().getRoot();
        		// A single service call for the root id. Its result is scanned for entries whose
        		// parentId is the root's id.
        		Map<String,TItemInfo> parentInfo = 
        			TrackGW.Request.Service.getItemsInfo(
        					new String[] { parentNode.id }, true,false);
        		// Reads the root's children even though the root is a stub.
        		altered |= updateNodes(parentNode, TrackGW.Request.Root, model,false,parentInfo);
        		treeCompleted = true;
        		
        	} catch (Exception e) {
        		CrashReporter.reportCrash(e);
        		e.printStackTrace();
        	}        
        }
        return altered;
    }
    
    /**
     * Refreshes a group node (type 0) from the server. It updates the node itself and, unless the
     * node is a stub, its children. Any other type returns false without a call. When parentInfoIn
     * is null, the info is fetched for node.id.
     */
    public boolean updateGroup(
            final ArboTreeModel model, 
            final ArboNode node,
            final boolean forceUpdate, Map<String,TItemInfo> parentInfoIn ) {
    		if( node.type != 0 )
    			return false;
    		
    		boolean altered = false;
            synchronized(model) {
            	try {
            		Map<String, TItemInfo> uInfos = parentInfoIn;
            		TItemInfo parentInfo;
                    if( parentInfoIn == null ) {
                    	uInfos = 
                    		TrackGW.Request.Service.getItemsInfo(
                    			new String[] { node.id }, true,false);
                    }
            		if( uInfos != null ) {               			
            			if( (parentInfo = uInfos.get(node.id)) != null ) {
                			TItem item = parentInfo.item;
                			ArboNode cn = createNode(item,parentInfo);
                			// updateFrom and nodeChanged run only on a real difference, so an
                			// unchanged node fires no event.
                			if( !node.equals(cn)) {
                				node.updateFrom(cn);
                				model.nodeChanged(node);
                				altered = true;
                			}
                			if( !node.stub )
                				altered |= updateNodes(node,item, model,forceUpdate,uInfos);
                		}
            		}
            		
            	} catch (Exception e) {
            		CrashReporter.reportCrash(e);
            		e.printStackTrace();
            	}        
            }
            return altered;
        }
    
    /**
     * get the node type for a TItem
     * 
     * @param item
     * @return nodetype
     */
    public static int getNodeType(TItem item) {
    	// An unknown type (-1) is mapped to 0, the group type. childById lookups then search for
    	// such items as groups.
    	int type;
    	type = ArboNode.getTypeForTItem(item);
    	if( type == -1)
    		type = 0;
    	return type;
    }
    
    /**
     * Create a ArboNode from a TItem with TItemInfo
     * @param item the item
     * @param tItemInfo the info
     * @return a ArboNode
     */
    public static ArboNode createNode(TItem item,TItemInfo tItemInfo) {
    	
    	// The flag is true for a TModule, or for a TPlaceholder whose placeholderType is
    	// "LentModule".
    	ArboNode n = ArboNode.createNode(item, 
                (item instanceof TModule)
                 || (item instanceof TPlaceholder 
                	&& "LentModule".equals(((TPlaceholder)item).placeholderType))
                		,tItemInfo);
    	n.order=item.order;
    	return n;
    }
    
    /**
     * Create ArboNode for a Item and his subitems 
     * 
     * @param parentNode the node to fill, or null to create one
     * @param parentItem the item
     * @return the node, or null if the item is unknown
     */    
    public static ArboNode createNodes(ArboNode parentNode,TItem parentItem) {
    	// A non-group node is returned unchanged, with no service call.
    	if( parentNode != null && parentNode.type != 0 )
    		return parentNode;
    	
    	List<TItem> nodes = new ArrayList<TItem>();
    	Map<String,TItemInfo> parentInfo = 
			TrackGW.Request.Service.getItemsInfo(
				new String[] { parentItem.id }, true,false);
    	// Returns null when the service does not know the item.
    	if( !parentInfo.containsKey(parentItem.id)) {
    		return null;
    	}
    	for( TItemInfo cInfo : parentInfo.values() ) {
    		TItem item = cInfo.item;
            // Keeps only the direct children of parentItem.
            if( ArboNode.stringEquals(item.parentId, parentItem.id )) {
                nodes.add(item);
            }
        }
    	Collections.sort(nodes,itemSorter);
    	if( parentNode == null )
    		parentNode = createNode(parentItem,null);
    	// A freshly created non-group node gets no children.
    	if( parentNode.type != 0 )
    		return parentNode;
    	
    	for( TItem item : nodes ) {
    		TItemInfo tItemInfo = parentInfo.get(item.id);    		
    		ArboNode n = createNode(item,tItemInfo);
    		if( n.type == 0)
    			n.stub = true; // lazy creation of nodes
        	parentNode.add(n);
        	if( !n.stub )
        		createNodes(n,item);
    	}
    	return parentNode;
    }
    
    
    /*
     * Compare a node with a item 
     */
    public boolean updateNodes(
            final ArboNode p, 
            TItem parentItem,
            final ArboTreeModel model,
            final boolean forceUpdate, 
            Map<String, TItemInfo> parentInfo) {
    		
    		// Reconciles p's children with the server list. Missing nodes are inserted, changed
    		// nodes updated, misplaced nodes moved to their sorted index, and leftovers removed.
    		List<TItem> nodes = new ArrayList<TItem>();
        	        	
        	for( TItemInfo cInfo : parentInfo.values() ) {
        		TItem item = cInfo.item;
                if( ArboNode.stringEquals(item.parentId, parentItem.id )) {
                    nodes.add(item);
                }
            }
            Collections.sort(nodes,itemSorter);
            
            int itNo = nodes.size();
            boolean altered = false;
            
            // Each matched node is taken out of this list, so whatever remains after the loop no
            // longer exists on the server.
            Vector<ArboNode> children = p.getPersistentSubNodes();
                        
            // Each pass puts the i-th sorted item at index i of p, so positions 0..i stay in
            // server order.
            for( int i=0;i<itNo;i++ ) {
        		TItem childItem = nodes.get(i);        		
        		ArboNode npn = p.childById(getNodeType(childItem),childItem.id);
        		TItemInfo cInfo = parentInfo.get(childItem.id);
        		if( npn == null ) {        		
                    ArboNode n = createNode(childItem,cInfo);
        			// Stub nur bei Gruppen
                    if( n.type == 0 )
                    	n.stub = true;
                    // Insert first, then notify the model with the same index.
                    p.insert(n, i);
                    model.nodesWereInserted(p, new int[] { i });
                    altered = true;                                     
        		} else {
        			// Node ist schon da
        			children.remove(npn);
        			// An equal timestamp means the node is current, and no rebuild is done.
        			if( !npn.ts.equals(childItem.DBtimestamp) ) {
        			// Bei gleichem TS brauchen wir nicht updaten	
        				ArboNode n = createNode(childItem,cInfo);
        				if( n.type == 0 )
        					n.stub = true;
        				// forceUpdate fires updateFrom and nodeChanged even when the rebuilt node
        				// is equal.
        				if( !npn.equals(n) || forceUpdate) {
        					npn.updateFrom(n);
        					model.nodeChanged(npn);
        					altered = true;
        				}
        			}
        			// i ist die Stelle, wo der Node nun hin müsste
        			int currentIndex = p.getIndex(npn);
        			if( currentIndex != i ) {
        				// Removing a node collapses its subtree in the JTree. The expanded paths
        				// are captured before the move and expanded again afterwards.
        				// getExpandedDescendants gives null when the node is not expanded.
        				Enumeration<TreePath> expandedDescendants = getExpandedDescendants(new TreePath(npn.getPath()));        				
        				ArrayList<TreePath> expandedNodes = new ArrayList<TreePath>();
        				if( expandedDescendants != null )
    						while( expandedDescendants.hasMoreElements() )
    							expandedNodes.add(expandedDescendants.nextElement());
        				p.remove(currentIndex);
        				// The removal event carries the old index and the node, as they were
        				// before the reinsert.
        				model.nodesWereRemoved(p, new int[] {currentIndex } , new Object[] { npn });
        				p.insert(npn,i);
        				model.nodesWereInserted(p, new int[] { i });
        				for( TreePath tp : expandedNodes)
        					expandPath(tp);
        			}
        		}
        	}

        	// All elements left must NOT be there
        	// Selektionsstatus muss dann "rauskommen"
        	if( children.size()  > 0 ) {
        		int si = children.size();
        		int[] removed = new int[si];
        		Object[] removedNodes = new Object[si];
        		si = 0;
        		Enumeration<ArboNode> ce = children.elements();
        		while( ce.hasMoreElements()) {
        			ArboNode npn = ce.nextElement();
        			// Indices are read before any removal, so they match the child positions that
        			// nodesWereRemoved reports.
        			int oldPos = p.getIndex(npn);
        			if( npn.checkbox && npn.selected ) {
        				npn.selected = false;
            			if (eventHandler != null) {
           				 	eventHandler.handleEvent("Arbo.Remove", new Object[] { npn });
            			}        				
        			}
        			removedNodes[si] = npn;
        			removed[si++] = oldPos;
        			altered = true;        			
        		}
        		for( int r=0;r<si;r++)
        			p.remove((ArboNode) removedNodes[r]);
        		// All removals are sent as one batch event.
        		model.nodesWereRemoved(p, removed, removedNodes);
        	}
            
            return altered;
        
        
    }
    
    
    
    /**
     * Sends "Arbo.Select" with the new lead node, or with null when the selection is cleared.
     */
    public void valueChanged(TreeSelectionEvent tse) {
        TreePath currentSelectionPath = tse.getNewLeadSelectionPath();
        ArboNode currentNode = currentSelectionPath != null ? 
        		(ArboNode) currentSelectionPath.getLastPathComponent()
        		: null;
        Object objs[] = {currentNode};
        if (eventHandler != null) {
            eventHandler.handleEvent("Arbo.Select", objs);
        }
    }

    /**
     * Sets the units of a scroll when the mouse wheel is rotated. We take 10
     * times the unit of a normal line.
     * @param visibleRect the visible rectangle
     * @param orientation the orientation
     * @param direction the direction
     * @return the scrollable unit
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect,
            int orientation, int direction) {
        int value = super.getScrollableUnitIncrement(visibleRect, orientation, direction);
        // A base increment of 16 becomes 160 per wheel step.
        return 10 * value;
    }
    
    /**
     * The select reminder listener.
     */
    public static class SelReminderListener implements MouseListener {

        /** The check box tree. */
        private JCheckBoxTree checkBoxTree;
        
        
        /**
         * The select remind listener constructor.
         * @param mtjt the arbo to apply to
         */
        public SelReminderListener(JCheckBoxTree mtjt) {
            checkBoxTree = mtjt;
        }

        /**
         * Mouse clicked.
         * @param event the event
         * @see MouseListener#mouseClicked(MouseEvent)
         */
        public void mouseClicked(MouseEvent event) {

            ArboTreeModel tio = (ArboTreeModel) checkBoxTree.getModel();
            TreePath path = checkBoxTree.getPathForLocation(event.getX(), event.getY());
            if (path != null) {
                Rectangle raPath = checkBoxTree.getPathBounds(path);
                ArboNode sn = (ArboNode) path.getLastPathComponent();
                if (sn != null) {
                    // delta is the click's x offset inside the row's bounds.
                    int delta = event.getX() - raPath.x;
                    Object objs[] = {sn};
                    // The checkbox hit area is a square as wide as the row is high, at the left
                    // edge. With a 16 px row, offsets 0..15 toggle it.
                    if( sn.checkbox && delta < raPath.height ) {
                        sn.selected = !sn.selected;
                        tio.nodeChanged(sn);
                        if (checkBoxTree.eventHandler != null) {
                            checkBoxTree.eventHandler.handleEvent(
                                    sn.selected ? "Arbo.Add" : "Arbo.Remove", objs);
                        }
                    }
                    // The rightmost 16 px of an already selected row act as a button. It fires add
                    // when allowed, otherwise edit.
                    if (
                    		checkBoxTree.isPathSelected(path) 
                    		&&  delta > (raPath.width-16)
                            ) {
                        if (checkBoxTree.eventHandler != null) {
                        	if( Arbo.canAdd(sn)) 
    	                        checkBoxTree.eventHandler.handleEvent("Arbo.AddItemClick", objs);
                        	else if( Arbo.canEdit(sn))
                        		checkBoxTree.eventHandler.handleEvent("Arbo.EditItemClick", objs);
                        	return;
                        }
                    }
                }
            }
        }

        /**
         * Mouse entered.
         * @param event the event
         * @see MouseListener#mouseEntered(MouseEvent)
         */
        public void mouseEntered(MouseEvent event) {
        }

        /**
         * Mouse exited.
         * @param event the event
         * @see MouseListener#mouseExited(MouseEvent)
         */
        public void mouseExited(MouseEvent event) {
        }

        /**
         * Mouse pressed.
         * 
         * @param event
         *            the event
         * 
         * @see MouseListener#mousePressed(MouseEvent)
         */
        public void mousePressed(MouseEvent event) {
            // Recorded on every press, before the matching click is handled.
            checkBoxTree.lastMousePress = event.getPoint();
        }

        /**
         * Mouse released.
         * @param event the event
         * @see MouseListener#mouseReleased(MouseEvent)
         */
        public void mouseReleased(MouseEvent event) {
        }
    }
    
}
