/*
 * Puts map annotations (plain markers, beacon tags and image plans) from the selected tree node
 * onto a map engine, and lets the user add, move, import and hide them through right-click popup
 * menus. show() rebuilds the map objects under a generation-prefixed key and drops the previous
 * generation's objects. The map engine delivers right-click and drag events to handleEvent, which
 * routes them to the menu and drag handlers. A move starts from a menu action that records
 * movingKey and, for a plan, adds two handle markers; it ends with saveAnnotationMove or
 * cancelAnnotationMove, which clear that state. Edits go to the track service, and the nested
 * ImportCSV job turns a CSV file into new annotations under the selected parent.
 */
package com.fenrerix.trackgw.annotations;

import com.fenrerix.common.Base64;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.LongPoint;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.client.TrackServiceException;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TMapAnnotation;
import com.fenrerix.neotrack.dto.TMapBeacon;
import com.fenrerix.neotrack.dto.TMapPlan;
import com.fenrerix.neotrack.dto.TMission;
import com.fenrerix.trackgw.NamedEventListener;
import com.fenrerix.trackgw.ProgressIndicator;
import com.fenrerix.trackgw.ProgressIndicator.Job;
import com.fenrerix.trackgw.ProgressIndicator.Worker;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.arbo.ArboNodeAnnotation;
import com.fenrerix.trackgw.arbo.TItemListRenderer;
import com.fenrerix.trackgw.export.JsonArchiveImportExport;
import com.fenrerix.trackgw.map.MapEngine;
import com.fenrerix.trackgw.map.MapMarker;
import com.fenrerix.trackgw.map.MapObject;
import com.fenrerix.trackgw.map.MapObjectSet;
import com.fenrerix.trackgw.map.MapSquare;
import com.fenrerix.trackgw.map.engines.MarkerNameRenderer;
import com.fenrerix.trackgw.table.ModuleInfo;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.TreePath;

/**
 * Listens both to map engine events and to its own popup menu items, so one instance owns all menu
 * and move state.
 */
public class AnnotationManager implements NamedEventListener, ActionListener {
	
	private ResourceBundle bundle;
	private MapEngine mapEngine;
	/**
	 * Template filled on right-click with the click position and a parent id; createAnnotation
	 * copies these into the new annotation.
	 */
	private TMapAnnotation clickedAnnotation;
	
	private JPopupMenu markerMenu;
	private JPopupMenu planMenu;
	private JMenuItem markerMoveItem;
	private JMenuItem planMoveItem;
	private JPopupMenu moveMenu;
	private JMenuItem saveItem;
	private JMenuItem cancelItem;
	private JMenuItem importItem;
	
	/**
	 * Registry key of the annotation being moved, or null when no move is pending; set by the move
	 * menu action and reset by save or cancel.
	 */
	private String movingKey = null;
	/**
	 * Key of the annotation last right-clicked while no move was pending; the move action takes it
	 * over and clears it, and show clears it too.
	 */
	private String clickedKey = null;
	
	private JPopupMenu freeMarkMenu;
	private JMenuItem addItemMarker;
	private JCheckBoxMenuItem displayItem;
	private JMenuItem addItemPlan;

	/**
	 * Registry of everything this manager draws, keyed by generation + "/" + id for annotations
	 * and by "PlanOrg" and "PlanExt" for the plan handles.
	 */
	private MapObjectSet mapObjects;
	
	private MarkerNameRenderer iconRenderer;
	private MarkerNameRenderer beaconRenderer;

	private MapPlanRenderer planRenderer;
	
	/**
	 * Handle markers exist only while a plan is being moved; a non-null planOrgMarker is how
	 * cancel, save and the right-click handler tell a plan move from a marker move.
	 */
	private MapMarker planExtMarker;
	private MapMarker planOrgMarker;

	/**
	 * Incremented by each show call so that the objects from the previous call can be found by
	 * their key prefix and removed.
	 */
	private int generation = 0;

	/**
	 * Node passed to the last show call; importAnnotation uses its item id as the parent of
	 * imported annotations.
	 */
	private ArboNode selectedNode;

	public AnnotationManager(MapEngine mapEngine) {
		bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		clickedAnnotation = null;
		mapObjects = new MapObjectSet();
		
		markerMoveItem = new JMenuItem(bundle.getString("Annotation.move"));
		planMoveItem = new JMenuItem(bundle.getString("Annotation.move"));
		
		saveItem = new JMenuItem(bundle.getString("Annotation.save"));
		cancelItem = new JMenuItem(bundle.getString("Annotation.cancel"));
		importItem = new JMenuItem(bundle.getString("Annotation.import"));
		
		addItemMarker = new JMenuItem(bundle.getString("Annotation.add"));
		displayItem = new JCheckBoxMenuItem(bundle.getString("Annotation.display"));
		addItemPlan = new JMenuItem(bundle.getString("Annotation.add"));
		iconRenderer = new MarkerNameRenderer(ImageLoader.createImageIcon("iconj.png"), 6, 20);
		beaconRenderer = new MarkerNameRenderer(ImageLoader.createImageIcon("iconBeacon.png"), 10, 10);
		planRenderer = new MapPlanRenderer();
		this.mapEngine = mapEngine;
		this.mapEngine.addEventListener(this);
		// Starts checked because the registry is shown at the end of the constructor.
		displayItem.setSelected(true);
		
		freeMarkMenu = new JPopupMenu("Free mark");
		addItemMarker.addActionListener(this);
		importItem.addActionListener(this);
		displayItem.addActionListener(this);
		// Without the ANm right only the display toggle is added; the other menus stay empty, but
		// handleMapRightClick returns before showing them in that case.
		if (TrackGW.check("ANm")) {
			freeMarkMenu.add(addItemMarker);
			freeMarkMenu.add(importItem);
		}
		freeMarkMenu.add(displayItem);
		
		markerMenu = new JPopupMenu("Annotation");
		markerMoveItem.addActionListener(this);
		if (TrackGW.check("ANm")) {
			markerMenu.add(markerMoveItem);
		}
		
		planMenu = new JPopupMenu("Annotation");
		planMoveItem.addActionListener(this);
		addItemPlan.addActionListener(this);
		if (TrackGW.check("ANm")) {
			planMenu.add(planMoveItem);
			planMenu.add(addItemPlan);
		}
		
		moveMenu = new JPopupMenu("Annotation");
		saveItem.addActionListener(this);
		cancelItem.addActionListener(this);
		if (TrackGW.check("ANm")) {
			moveMenu.add(saveItem);
			moveMenu.add(cancelItem);
		}
		
		mapObjects.show(this.mapEngine);
		
	}
	
	
	public void updateAnnotationMarker(TMapAnnotation annot) {
		// Looks up the current generation's key, so only objects built by the latest show call are
		// found; markers are moved in place and plans get their render data updated.
		MapObject obj = mapObjects.get(generation + "/" + annot.id);
		
		if (obj instanceof MapMarker) {
			MapMarker mark = (MapMarker) obj;
			mark.move(annot.latitude, annot.longitude, annot.name);
		} else if (annot instanceof TMapPlan) {
			MapPlanRenderer.PlanData pd = planRenderer.getPlanData((MapSquare) obj); 
			pd.updateWith((TMapPlan)annot);
		}
	}

	
	private TMapAnnotation getAnnotationById(String id) {
		// Drops everything up to the first slash of a registry key, so "3/abc" looks up "abc";
		// with no slash indexOf gives -1 and the whole string is used.
		int pos = id.indexOf('/');
		String itemId = id.substring(pos + 1);
		return (TMapAnnotation) Arbo.lookupItemById(itemId, true);
	}

	private TMapAnnotation createAnnotation(TMapAnnotation parent) {
	
		List<TItem> itemList = new ArrayList<TItem>();
		
		TMapAnnotation itemMarker = new TMapAnnotation();
		itemMarker.name = "Marker";
		itemList.add(itemMarker);

		// The plain marker is always offered; the plan and tag kinds are added only with the Bm
		// right.
		if (TrackGW.check("Bm")) {
			TMapPlan itemPlan = new TMapPlan();
			itemPlan.name = "Plan";
			itemList.add(itemPlan);
			
			TMapBeacon itemBeacon = new TMapBeacon();
			itemBeacon.name = "Tag";
			itemList.add(itemBeacon);
		}
		
		TMapAnnotation item = null;
		// The chooser lists the prototype instances themselves, so the chosen one is filled in and
		// returned; index 0 is preselected, and a null selection makes the method return null.
		if (itemList.size() > 1) {
			JList list = new JList(itemList.toArray(new TItem[itemList.size()]));
			list.setSelectionBackground(Color.pink);
			list.setCellRenderer(new TItemListRenderer());
			list.setSelectedIndex(0);
			JOptionPane.showMessageDialog(null, list, bundle.getString("ArboPanel.ItemKindSelection"), JOptionPane.QUESTION_MESSAGE);
			item = (TMapAnnotation) list.getSelectedValue();
		} else
			item = (TMapAnnotation) itemList.get(0);
		
		if (item != null) {
			item.latitude = parent.latitude;
			item.longitude = parent.longitude;
			item.parentId = parent.parentId;
			// A cancelled name dialog leaves the name null without aborting creation.
			item.name = (String) JOptionPane.showInputDialog(mapEngine.getComponent(),
							"Name :", "Add a map annotation", JOptionPane.PLAIN_MESSAGE, null, null, "");
			item.marker = 1;
			
			if (item instanceof TMapPlan) {
				// The whole PNG file is read and stored Base64-encoded in the plan; a cancelled
				// chooser or any exception aborts creation with null.
				JFileChooser fc = new JFileChooser();
				fc.setFileFilter(new FileNameExtensionFilter("Image files", "png"));
				
				if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
					return null;
				try {
					File file = fc.getSelectedFile();
					int len = (int) file.length();
					FileInputStream is = new FileInputStream(file);
					byte[] imageData = new byte[len];
					is.read(imageData);
					is.close();
					((TMapPlan) item).image = Base64.encode(imageData);
				} catch (Exception e1) {
					e1.printStackTrace();
					return null;
				}
				((TMapPlan) item).level = 0;
				((TMapPlan) item).scale = mapEngine.getZoom();
				((TMapPlan) item).rotation = 0.0;
			}
			if (item instanceof TMapBeacon) {
				// The tag ID dialog is prefilled with the entered name; cancelling it aborts with
				// null.
				String macId = (String) JOptionPane.showInputDialog(mapEngine.getComponent(),
						"ID :", "Enter tag ID", JOptionPane.PLAIN_MESSAGE, null, null, item.name);
				if (macId == null)
					return null;
				((TMapBeacon) item).mac = macId;
			}
		}
		return item;
		
	}

	
	@Override
	public void actionPerformed(ActionEvent evt) {
		
		// Handlers are chosen by comparing the event source with each menu item; the add path
		// re-checks the right because the item instances exist even when they are not in a menu.
		if (evt.getSource() == addItemMarker || evt.getSource() == addItemPlan) {
			if (!TrackGW.check("ANm"))
				return;
			// A failing service call is reported in a dialog; this method adds nothing to the map
			// itself.
			TMapAnnotation newAnnotation = createAnnotation(clickedAnnotation);
			if (newAnnotation != null) {
				try {
					TrackGW.Request.Service.newDefaultItem(newAnnotation);
				} catch (TrackServiceException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(mapEngine.getComponent(), e.getMessage(),
							"Add a map annotation", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
		if (evt.getSource() == markerMoveItem || evt.getSource() == planMoveItem) {
			// Takes over the right-clicked key so later right-clicks are compared against it.
			movingKey = clickedKey;
			clickedKey = null;
			
			TMapAnnotation annot = getAnnotationById(movingKey);
			// A plan is moved through two draggable handle markers at its origin and extent;
			// pd.save() snapshots the plan data so a cancel or failed update can restore it. Other
			// annotations become draggable themselves.
			if (annot instanceof TMapPlan) {
				MapPlanRenderer.PlanData pd = planRenderer.getPlanData((MapSquare) mapObjects.get(movingKey));
				pd.save();
				planOrgMarker = mapEngine.addMarker(0, pd.plan.latitude, pd.plan.longitude, "", true, null);
				planExtMarker = mapEngine.addMarker(0, pd.extLat, pd.extLon, "", true, null);
				// Registered under names matched by the "Plan(.*)" pattern used to remove them on
				// save or cancel.
				mapObjects.put("PlanOrg", planOrgMarker);
				mapObjects.put("PlanExt", planExtMarker);
			} else {
				MapMarker marker = (MapMarker) mapObjects.get(movingKey);
				marker.setMoveable(true);
			}
		}
		
		if (evt.getSource() == saveItem)
			saveAnnotationMove();
		if (evt.getSource() == cancelItem)
			cancelAnnotationMove();
		if (evt.getSource() == importItem)
			importAnnotation();
		
		// Hiding and showing act on the whole registry, including the handles of a pending move.
		if (evt.getSource() == displayItem) {
			if (displayItem.isSelected()) {
				mapObjects.show(mapEngine);
			} else {
				mapObjects.hide();
			}
		}	
	}


	private void importAnnotation() {
		// The last chosen file is remembered in the preferences node of JsonArchiveImportExport's
		// package and used as the next chooser start.
		Preferences prefs = Preferences.userNodeForPackage(JsonArchiveImportExport.class);
		JFileChooser fc = new JFileChooser(prefs.get("AnnotationFilePath", new File("tmp").getPath()));
		fc.setFileFilter(new FileNameExtensionFilter("CSV file", "csv"));
		File inputFile = null;
		if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			prefs.put("AnnotationFilePath", fc.getSelectedFile().getPath());
			inputFile = fc.getSelectedFile();
		}
		
		if (inputFile == null)
			return;
		
		// Parent is the node from the last show call, or the request root when show got null.
		String parentId = TrackGW.Request.Root.id;
		if (selectedNode != null) {
			parentId = selectedNode.item.id;
		}

		if (TrackGW.Request.ServerVersion >= 737)
			TrackGW.Request.Service.logOperation(parentId, "Import annotations");
		
		// Parsing and item creation run as a job under a progress indicator; nothing is done here
		// with the job's result.
		ProgressIndicator indicator = new ProgressIndicator((Frame)null);
		indicator.job(new ImportCSV(inputFile, parentId));
		
	}


	private void cancelAnnotationMove() {
		// No-op without a pending move. For a plan the saved plan data is restored and the handles
		// removed; for a marker it is locked and snapped back to the annotation's stored position,
		// which dragging did not change.
		if (movingKey == null)
			return;
		if (planOrgMarker != null) {
			MapPlanRenderer.PlanData pd = planRenderer.getPlanData((MapSquare) mapObjects.get(movingKey));
			pd.restore();
			planOrgMarker = null;
			planExtMarker = null;
			mapObjects.removeAll("Plan(.*)");
		} else {
			MapMarker marker = (MapMarker) mapObjects.get(movingKey);
			marker.setMoveable(false);
			TMapAnnotation annot = getAnnotationById(movingKey);
			marker.move(annot.latitude, annot.longitude, annot.name);
		}
		movingKey = null;
	}

	
	/**
	 * Keeps the old coordinates so a failed update can roll back both annotation and marker. For a
	 * marker the dragged position is copied into the annotation; for a plan only the handles are
	 * dropped before updateItem is sent.
	 */
	private void saveAnnotationMove() {
		if (movingKey == null)
			return;
		TMapAnnotation annot = getAnnotationById(movingKey);
		double oldLat = annot.latitude;
		double oldLon = annot.longitude;
		if (planOrgMarker != null) {
			planOrgMarker = null;
			planExtMarker = null;
			mapObjects.removeAll("Plan(.*)");
		} else {
			MapMarker marker = (MapMarker) mapObjects.get(movingKey);
			marker.setMoveable(false);
			annot.latitude = marker.getLat();
			annot.longitude = marker.getLon();
		}

		try {
			TrackGW.Request.Service.updateItem(annot);
		} catch (TrackServiceException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(mapEngine.getComponent(), e.getMessage(),
					"Move annotation", JOptionPane.ERROR_MESSAGE);
			// On failure a plan restores the snapshot taken when the move started; a marker and
			// its annotation go back to the old coordinates.
			MapObject obj = mapObjects.get(movingKey);
			if (obj instanceof MapSquare) {
				planRenderer.getPlanData((MapSquare) obj).restore();
			} else {
				annot.latitude = oldLat;
				annot.longitude = oldLon;
				((MapMarker) obj).move(oldLat, oldLon, annot.name);
			}
		}
		movingKey = null;
	}

	
	/**
	 * Returns the registry name of the clicked object; handleMapRightClick treats null as a click
	 * on empty map.
	 */
	private String getAnnotation(MapObject object) {
		String key = mapObjects.getName(object);
		
		return key;
	}

	
	/**
	 * Dragging the origin handle sets the moved plan's origin and the extent handle its extent;
	 * drags of any other object are ignored here.
	 */
	void handleMapDrag(MapObject overlayedObj, Double [] position) {
		if (overlayedObj == planOrgMarker) {
			MapPlanRenderer.PlanData pd = planRenderer.getPlanData((MapSquare) mapObjects.get(movingKey));
			pd.setOrigin(planOrgMarker.getLat(), planOrgMarker.getLon());
		}
		else if (overlayedObj == planExtMarker) {
			MapPlanRenderer.PlanData pd = planRenderer.getPlanData((MapSquare) mapObjects.get(movingKey));
			pd.setExtent(planExtMarker.getLat(), planExtMarker.getLon());
		}
	}

	
	/**
	 * Uses position as latitude then longitude, converted to window pixels for placing the popup.
	 */
	void handleMapRightClick(MapObject overlayedObj, Double [] position) {
		Object obj = overlayedObj;
		LongPoint windowPos = mapEngine.getMapPosition(position[0], position[1]);
		
		String key = getAnnotation(overlayedObj);
		
		if (key != null) {
			if (!TrackGW.check("ANm")) 
				return;
			// While a move is pending any right-click on a registered object ends it: on the moved
			// object it offers save or cancel; on anything else, including the plan handles whose
			// keys differ, the user confirms saving or the move is cancelled.
			if (movingKey != null) {
				if (key.equals(movingKey))
					moveMenu.show(mapEngine.getComponent(), (int) windowPos.x, (int) windowPos.y);
				else {
					String name;
					// The prompt names the moved marker by its description in parentheses, or just
					// "Plan" for a plan move.
					if (planOrgMarker == null) {
						MapMarker marker = (MapMarker) mapObjects.get(movingKey);
						name = "(" + marker.getDesc() + ")";
					}
					else {
						name = "Plan";
					}
					if (TrackGW.Action.Confirm("GBF Tracking System", bundle.getString("Annotation.confirm") + name)) {
						saveAnnotationMove();
					}
					else {
						cancelAnnotationMove();
					}
				}
			} else {
				clickedKey = key;
				// A plan square can carry new annotations, so the click position and a parent are
				// recorded as for a free click before the plan menu opens.
				if (obj instanceof MapSquare) {
					clickedAnnotation = new TMapAnnotation();
					clickedAnnotation.latitude = position[0];
					clickedAnnotation.longitude = position[1];
					TreePath tp = Arbo.getArbo().getTree().getSelectionPath();
					ArboNode node = tp != null ? (ArboNode) tp.getLastPathComponent() : null;
					// Parent is the selected tree node's item only for type 0 nodes, otherwise the
					// tree root.
					if (node != null && node.type == 0) {
						clickedAnnotation.parentId = node.item.id;
					} else {
						clickedAnnotation.parentId = Arbo.getArbo().getRoot().id;
					}
					planMenu.show(mapEngine.getComponent(), (int) windowPos.x, (int) windowPos.y);
				} else {
					markerMenu.show(mapEngine.getComponent(), (int) windowPos.x, (int) windowPos.y);
				}
			}
		} else if (freeMarkMenu != null) {
			clickedAnnotation = new TMapAnnotation();
			clickedAnnotation.latitude = position[0];
			clickedAnnotation.longitude = position[1];
			TreePath tp = Arbo.getArbo().getTree().getSelectionPath();
			ArboNode node = tp != null ? (ArboNode) tp.getLastPathComponent() : null;
			if (node != null && node.type == 0)
				clickedAnnotation.parentId = node.item.id;
			else
				clickedAnnotation.parentId = Arbo.getArbo().getRoot().id;

			freeMarkMenu.show(mapEngine.getComponent(), (int) windowPos.x, (int) windowPos.y);
		}
	}

	
	/**
	 * Flat approximation in metres: the longitude difference is wrapped so its magnitude is at
	 * most 180, scaled by the cosine of the mean latitude ((lat1+lat2)*PI/360 radians), combined
	 * with the latitude difference and multiplied by 111319 metres per degree. Two points at
	 * latitude 60 one degree of longitude apart give cos 60° = 0.5, about 55660 m; longitudes 179
	 * and -179 differ by 358, wrapped to 2.
	 */
	private static double distance(double lat1, double lon1, double lat2, double lon2)
    {
        double deltaLat = lat1 - lat2;
                        
        double deltaLon = lon1 - lon2;
        
        if (deltaLon > 180)
        	deltaLon = 360 - deltaLon;
        else if (deltaLon < -180)
        	deltaLon = 360 + deltaLon;
        double deltaLonKm =
                deltaLon *
                        Math.cos(
                                (lat1 + lat2) *
                                        Math.PI /
                                        360);
        return Math.sqrt((deltaLat * deltaLat) + (deltaLonKm * deltaLonKm)) * 111319;
    }


	/**
	 * Each call starts a new generation: objects built now go under the new number and those of
	 * the previous call are removed by prefix at the end, so annotations absent from the new node
	 * disappear. A pending move is cancelled first because its key belongs to the old generation.
	 */
	public void show(ArboNode node, Vector<ModuleInfo> modules) {
		int expg = generation++;
		selectedNode = node;
		if (movingKey != null)
			cancelAnnotationMove();
		clickedKey = null;
		
		if (node != null) {
			// A mission shows the annotations of its parent node.
			if (node.item instanceof TMission)
				node = (ArboNode) node.getParent();
	
			Vector<ArboNode> annotationNodes = node.getSubNodes(6);
			for (ArboNode annotation : annotationNodes) {
				TMapAnnotation annot = ((ArboNodeAnnotation)annotation).annot;
				
				// Annotations at exactly 0,0 are treated as unplaced and not drawn.
				if (annot.latitude == 0 && annot.longitude == 0)
					continue;
				MapObject obj = mapObjects.get(annot.id);
				// An object is built only when the lookup by bare id returns null; the annotation
				// type picks plan square, beacon marker or icon marker.
				if (obj == null) {
					if (annot instanceof TMapPlan) {
						obj = buildPlanMarker(annot);
					}
					else if (annot instanceof TMapBeacon) {
						obj = buildBeaconMarker(annot);
					}
					else {
						obj = buildAnnotMarker(annot, modules);
					}
					mapObjects.put(generation + "/" + annot.id, obj);
				}
			}
		}
		mapObjects.removeAll(expg + "/.*");
	}

	
	private MapObject buildPlanMarker(TMapAnnotation annot) {
		// Plans are drawn as squares through planRenderer with z-order -1.
		TMapPlan plan = (TMapPlan) annot;
		MapSquare square = mapEngine.addSquare(plan, planRenderer);
		square.setZOrder(-1);
		
		return square;
	}

	/**
	 * Shared by all instances and filled whenever a beacon marker is built; a repeated MAC
	 * replaces the earlier beacon, and this class never removes entries.
	 */
	private static Map<String, TMapBeacon> beaconsByMac = new HashMap<String, TMapBeacon>();
	public TMapBeacon getBeacon(String mac) {
		return beaconsByMac.get(mac);
	}
	
	private MapObject buildBeaconMarker(TMapAnnotation annot) {
		MapMarker marker = mapEngine.addMarker(0, annot.latitude, annot.longitude, annot.name, false, beaconRenderer); 
		TMapBeacon beacon = (TMapBeacon) annot;
		beaconsByMac.put(beacon.mac, beacon);
		return marker;
	}

	

	/**
	 * Without modules the marker text is the plain name. With modules it becomes HTML: the bold
	 * name, a rule before the first listed module, then one line per placed module giving its
	 * distance in km with two decimals above 1000 m, else truncated metres; 1534.2 m shows as 1.53
	 * km, 999.9 m as 999 m.
	 */
	private MapObject buildAnnotMarker(TMapAnnotation annot, Vector<ModuleInfo> modList) {
		String descr = annot.name;
		if (modList != null) {
			boolean first = true;
			StringBuffer description = new StringBuffer();
			description.append("<html><b>");
			description.append(annot.name);
			description.append("</b>");
			for (ModuleInfo mod : modList) {
				// Modules with either coordinate at zero are skipped.
				if (mod.lat == 0 || mod.lon == 0)
					continue;

				double dist = distance(mod.lat, mod.lon, annot.latitude, annot.longitude);
				if (first) {
					description.append("<br/><hr/>");
					first = false;
				}
				if (dist > 1000.0)
					description.append(String.format("%s: %.2f km", mod.name, dist/1000.0));
				else
					description.append(String.format("%s: %d m", mod.name, (int)dist));
				description.append("<br/>");
			}
			description.append("</html>");
			descr = description.toString();
		}
		return mapEngine.addMarker(0, annot.latitude, annot.longitude, descr, false, iconRenderer);
	}

	@Override
	public void handleEvent(String event, Object[] params) {
		if (event.equals("click_right")) {
			if (params.length == 2) {
				handleMapRightClick((MapObject)params[0], (Double[]) params[1]);
			}
		}
		else if (event.equals("drag")) {
			if (params.length == 2 && params[0] != null) {
				handleMapDrag((MapObject)params[0], (Double[]) params[1]);
			}
		}
	}

	
	/**
	 * A plan is fitted using four values from its plan data's rb and tl arrays in that order;
	 * other annotations are only centred.
	 */
	public void focus(TMapAnnotation current) {
		if (current instanceof TMapPlan) {
			MapPlanRenderer.PlanData pd = planRenderer.getPlanData((TMapPlan)current);
			mapEngine.fitMap(pd.rb[0], pd.tl[1], pd.tl[0], pd.rb[1]);
		} else {
			mapEngine.centerMap(current.latitude, current.longitude);
		}
	}

	/**
	 * Job that reads a CSV, optionally gzip- or zip-compressed, detects its separators and creates
	 * one annotation per row under parentId, taking latitude, longitude and name from the first
	 * three fields.
	 */
	static class ImportCSV implements Job<Boolean> {

		/**
		 * A candidate field and decimal separator pair; probeFormat fills in the column and
		 * numeric counts seen in the sample and whether they stayed equal on every sampled line.
		 */
		public static class CsvFormat {
			char fieldSep;
			char decimalSep;
			boolean consistent;
			int numericCount;
			int columnCount;
			public CsvFormat(char fieldSep, char decimalSep) {
				this.fieldSep = fieldSep;
				this.decimalSep = decimalSep;
			}
		}

		/**
		 * Cursor shared by getField calls for one line: the characters, the next read position and
		 * the field separator.
		 */
		public static class Ctx {
			char[] chars;
			int pos;
			char separator;
		}

		private File file;
		private String parentId;

		public ImportCSV(File inputFile, String parentId) {
			this.file = inputFile;
			this.parentId = parentId;
		}

		/**
		 * Reads one field from pos and leaves pos just past the separator that ended it.
		 * Separators inside quotes are kept, the quote marks themselves are dropped, and an
		 * unterminated quote runs to the line end. For example "x""y",z yields x"y and leaves pos
		 * on z.
		 */
		public String getField(Ctx ctx) {
			String field = "";
			while (ctx.pos < ctx.chars.length && ctx.chars[ctx.pos] != ctx.separator) {
				if (ctx.chars[ctx.pos] == '"') {
					ctx.pos++;
					// a doubled quote inside a quoted field stands for one quote
					while (true) {
						while (ctx.pos < ctx.chars.length && ctx.chars[ctx.pos] != '"') {
							field = field + ctx.chars[ctx.pos++];
						}
						// At the last character the loop ends without stepping over it; the outer
						// loop then consumes a final closing quote by entering the quoted branch
						// once more.
						if (ctx.pos >= ctx.chars.length - 1)
							break;
						ctx.pos++;
						if (ctx.chars[ctx.pos] != '"')
							break;
						field = field + ctx.chars[ctx.pos++];
					}
				} else {
					field = field + ctx.chars[ctx.pos++];
				}
			}
			if (ctx.pos < ctx.chars.length) {
				ctx.pos++;
			}
			return field;
		}
		
		/**
		 * Fields end only at separators, so a trailing separator adds no empty field: a,,b gives
		 * three fields, a, gives one, and an empty line gives none.
		 */
		public String[] splitLine(String line, char separatorChar) {
			Ctx ctx = new Ctx();
			ctx.chars = line.toCharArray();
			ctx.pos = 0;
			ctx.separator = separatorChar;
			
			Vector<String> list = new Vector<String>();
			while (ctx.pos < ctx.chars.length) {
				String field = getField(ctx);
				list.add(field);
			}
			return list.toArray(new String[list.size()]);
		}

		/**
		 * A word counts as numeric when it holds only digits and at most one decimal character; an
		 * empty word counts too, while a sign, space or exponent makes it non-numeric. Numeric
		 * words are rewritten in place with '.' as decimal mark, so 45,75 becomes 45.75 with a
		 * comma decimal, while 1,2,3 is left alone.
		 */
		public int countNum(String[] words, char decimalChar) {
			int numCount = 0;
			for(int n = 0; n < words.length; n++) {
				String word = words[n];
				boolean isNum = true;
				boolean hasDecimal = false;
				for(char c : word.toCharArray()) {
					if ((c >= '0' && c <= '9') || c == decimalChar) { 
						if (c == decimalChar) {
							if (hasDecimal)
								isNum = false;
							hasDecimal = true;
						}
					} else
						isNum = false;
				}
				if (isNum) {
					numCount ++;
					words[n] = word.replace(decimalChar, '.');
				}
			}
			return numCount;
		}

		/**
		 * Tries three candidates and keeps one whose column and numeric counts match on every
		 * sampled line, preferring the largest sum of both.
		 */
		public CsvFormat probeFormat(Vector<String> lines) {
			List<CsvFormat> formats = new ArrayList<CsvFormat>();
			formats.add(new CsvFormat(';', ','));
			formats.add(new CsvFormat(';', '.'));
			formats.add(new CsvFormat(',', '.'));
			
			if (lines.size() == 0)
				return null;
			
			int startLine = 0;
			
			if (lines.size() > 1) 
				startLine++;
			// stopLine is exclusive and clamped to size, so at most 10 lines after the header
			// are sampled. With a single line, that line is sampled.
			int stopLine = startLine + 10;
			if (stopLine > lines.size()) {
				stopLine = lines.size();
			}
			
			for(CsvFormat format : formats) {
				format.consistent = true;
				format.columnCount = -1;
				for(int line = startLine; line < stopLine; line ++) {
					String[] words = splitLine(lines.get(line), format.fieldSep);
					
					int columnCount = words.length;
					int numCount = countNum(words, format.decimalSep);
					if (format.columnCount >= 0 && (format.numericCount != numCount || format.columnCount != columnCount))
						format.consistent = false;
					
					format.columnCount = columnCount;
					format.numericCount = numCount;
				}
			}
			
			Collections.sort(formats, new Comparator<CsvFormat>() {
				@Override
				public int compare(CsvFormat o1, CsvFormat o2) {
					int val1 = -1;
					int val2 = -1;
					if (o1.consistent)
						val1 = o1.columnCount + o1.numericCount;
					if (o2.consistent)
						val2 = o2.columnCount + o2.numericCount;
					return Integer.compare(val2, val1);
				}}
			);
			
			// If even the best candidate is inconsistent, the file is rejected with null.
			CsvFormat format = formats.get(0);
			if (format.consistent)
				return format;
				
			return null;
		}
		
		/**
		 * Wraps the stream for gzip or for the first zip entry (a zip with no entries gives null),
		 * reads all non-empty UTF-8 lines and splits every line, header included, with the probed
		 * format while normalizing decimal marks. An IOException or an undetected format gives
		 * null.
		 */
		Vector<String[]> getCSV(InputStream fi, boolean isGZip, boolean isZip) {
			if (fi == null)
				return null;
			
			InputStream inputStream;
			try {
				inputStream = null;
				if (isGZip) {
					inputStream = new GZIPInputStream(fi);
				} else if (isZip) {
					ZipInputStream zip = new ZipInputStream(fi);
					ZipEntry entry = zip.getNextEntry();
					if (entry != null) {
						inputStream = zip;
					} else {
						zip.close();
					}
				} else {
					inputStream = fi;
				}
				
				
				if (inputStream != null) {
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
					Vector<String> lines = new Vector<String>();
					
					String line = null;
					line = bufferedReader.readLine();
					if (line != null) {
						// Only the first line can start with the mark, so only it is checked.
						if (line.startsWith("\uFEFF")) { // UTF-8 BOM flag
							line = line.substring(1);
						}
						if (line.length() > 0)
							lines.add(line);
					}
						
					while ((line = bufferedReader.readLine()) != null) {
						if (line.length() > 0)
							lines.add(line);
					}
					bufferedReader.close();
					
					CsvFormat format = probeFormat(lines); 
					
					if (format == null)
						return null;
					
					Vector<String[]> dataLines = new Vector<String[]>();
					// The header line is kept; work creates nothing from any row whose first two
					// fields do not both parse to non-zero values.
					for(String inputLine : lines) {
						String[] words = splitLine(inputLine, format.fieldSep);
						countNum(words, format.decimalSep);
						dataLines.add(words);
					}
					return dataLines;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Returns false when the file cannot be opened or parsed or a service call fails;
		 * annotations created before a failure remain.
		 */
		@Override
		public Boolean work(Worker<Boolean> worker) {

			FileInputStream fi;
			
			try {
				fi = new FileInputStream(file);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
			worker.progress("Reading file");
			worker.progress(-1);
			
			Vector<String[]> dataLines = null;
			try {
				// Compression is chosen from the lowercased file extension, .gz or .zip.
				dataLines = getCSV(fi,
						file.getPath().toLowerCase().endsWith(".gz"),
						file.getPath().toLowerCase().endsWith(".zip"));
				fi.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (dataLines == null)
				return false;
			
			worker.progress(0);
			worker.progress("Creating annotations");
			
			int lineNum = 0;
			// One annotation instance is reused for every row; only position and name are
			// reassigned before each service call.
			TMapAnnotation item = new TMapAnnotation();
			item.parentId = parentId;
			for(String[] words : dataLines) {
				if (words.length >= 3) {
					double latitude = Utilities.parseDouble(words[0], 0.0);
					double longitude = Utilities.parseDouble(words[1], 0.0);
					
					// Rows with fewer than three fields or a zero coordinate create nothing but
					// still count toward progress.
					if (latitude != 0 && longitude != 0) {
						item.latitude = latitude;
						item.longitude = longitude;
						item.name = words[2];
						
						try {
							TrackGW.Request.Service.newDefaultItem(item);
						} catch (TrackServiceException e) {
							e.printStackTrace();
							return false;
						}
					}
				}
				lineNum ++;
				// Percentage of rows processed, so row 125 of 250 reports 50.
				worker.progress((lineNum * 100) / dataLines.size());
			}
			
			return true;
		}

		/**
		 * Completion needs no further action here; the result is ignored.
		 */
		@Override
		public void done(Boolean result) {
			
		}

	}

}
