package com.fenrerix.trackgw.table;

import com.fenrerix.trackgw.arbo.ArboNode;

import java.util.Vector;

public class ModuleTable$AreaList {
	private Vector<ModuleTable$Area> elms;

	ModuleTable$AreaList(ModuleTable owner) {
		elms = new Vector<ModuleTable$Area>();
	}
	
	public Vector<ModuleTable$Area> getByModule(ArboNode parent) {
		Vector<ModuleTable$Area> gf = new Vector<ModuleTable$Area>();
		for (ModuleTable$Area a : elms) {
			if(a.parentNode != null && a.parentNode.id == parent.id)
				gf.add(a);
		}
		return gf;
	}
	public synchronized void add(ModuleTable$Area elm) {
		elms.add(elm);
		// bindTree must run before treeNode is used; with no parent node treeNode stays null, so
		// add needs an area with a parent node.
		elm.bindTree();
		elm.treeNode.selected = true;
		elm.show();
	}
	public synchronized void remove(ModuleTable$Area elm) {
		// Removing an area that is not in the list does nothing.
		if(!elms.contains(elm))
			return;
		
		elms.remove(elm);
		elm.unbindTree();
		elm.hide();
	}
	public synchronized ModuleTable$Area getByIds(int index, String parentId) {
		for(ModuleTable$Area a : elms) {
			// An area with no parent node matches any parentId.
			if(a.index == index && (a.parentNode == null || a.parentNode.id == parentId))
				return a;
		}
		return null;
	}
	
	public synchronized void clear() {
		for (ModuleTable$Area elm : elms) {
			elm.unbindTree();
			elm.hide();
		}
		elms.clear();
	}
}
