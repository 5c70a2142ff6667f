package com.fenrerix.trackgw.table;

import com.fenrerix.neotrack.dto.TGeofence;
import com.fenrerix.trackgw.Geofence;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;

import java.util.Date;
import java.util.HashMap;

/**
 * An area drawn on the map and, when it has a parent node, listed in the tree under that node.
 */
public class ModuleTable$Area {
	private TGeofence geofence;

	ArboNode parentNode;
	ArboNode treeNode;
	int index;
	private Double[] outline;
	private ModuleTable owner;

	public ModuleTable$Area(ModuleTable owner, ArboNode parentNode,
			int index, String definition, String name) {
		this.owner = owner;
		this.geofence = new TGeofence();
		this.parentNode = parentNode;
		this.index = index;
		geofence.name = name;
		geofence.definition = definition;
		geofence.DBtimestamp = new Date();
		// The id is the index as text, so areas with the same index share an id.
		geofence.id = String.valueOf(index);
		geofence.attributes = new HashMap<String, String>();
		this.outline = new Geofence(definition).getOutline();
	}

	public void bindTree() {
		// A second call adds no second tree node; with no parent node nothing is added.
		if(treeNode == null && parentNode != null) {
			treeNode = ArboNode.createNode(geofence, true, null);
			Arbo.getArbo().model.insertNodeInto(treeNode, parentNode, 0);
		}
	}
	public void unbindTree() {
		if(treeNode != null) {
			Arbo.getArbo().model.removeNodeFromParent(treeNode);
			treeNode = null;
		}
	}
	public void show() {
		// The overlay key must match the one used in hide, or the polygon cannot be removed.
		owner.mapOverlays.put("Area" + index, ModuleTable.getMap().addPolygon(outline, "#00FF00", "#FF0000", 1));
	}
	public void hide() {
		owner.mapOverlays.remove("Area" + index);
	}
}
