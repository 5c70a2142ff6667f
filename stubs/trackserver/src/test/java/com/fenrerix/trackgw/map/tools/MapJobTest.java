package com.fenrerix.trackgw.map.tools;

import static com.fenrerix.trackgw.ClientRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;

import com.fenrerix.common.Cache;
import com.fenrerix.locservice.dto.LocationLayerData;
import com.fenrerix.map.tilerenderer.JMapViewer;
import com.fenrerix.neotrack.dto.TGeofence;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TMapAnnotation;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.geoedit.GeoEdit;
import com.fenrerix.trackgw.map.engines.OsmMapEngine;
import com.fenrerix.trackgw.table.ModuleTable;

/** The map's jobs from the window: map types, zoom box, address search, relay layer, street view, annotations, geofences. */
class MapJobTest {
	OsmMapEngine engine;
	JMapViewer map;
	Object toolbar;

	void startOnTheMap() throws Exception {
		start();
		open(ModuleTable.class, null);
		engine = (OsmMapEngine) TrackGW.Action.getMap();
		map = field(engine, "map");
		toolbar = field(ModuleTable.getInstance(), "toolbar");
	}

	/** A click on the map as the mouse gives it (button 1 or 3). */
	void click(int x, int y, int button) throws Exception {
		int mask = button == 3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		int b = button == 3 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
			edt(() -> map.dispatchEvent(new MouseEvent(map, id, System.currentTimeMillis(), mask, x, y, 1, false, b)));
	}

	void press(String widget) throws Exception {
		AbstractButton b = field(toolbar, widget);
		edt(() -> b.doClick());
	}

	@Test
	void mapMenuSwitchesBetweenTheServersMaps() throws Exception {
		startOnTheMap();
		// the user's map 'O' is the server list's grid
		assertTrue(engine.getMapType().endsWith("/tiles/{z}/{x}/{y}.png"), engine.getMapType());
		JMenu menu = field(toolbar, "mapMenu");
		assertEquals(2, menu.getItemCount());
		JMenuItem second = menu.getItem(1);
		assertEquals("Second grid", second.getText());
		edt(() -> second.doClick());
		assertTrue(engine.getMapType().endsWith("/tiles/{z}/{x}/{y}.png?grid=2"), engine.getMapType());
		edt(() -> menu.getItem(0).doClick());
		assertTrue(engine.getMapType().endsWith("/tiles/{z}/{x}/{y}.png"));
	}

	@Test
	void pointsSliderAtZeroLeavesNoTrack() throws Exception {
		startOnTheMap();
		ArboNode node = open(ModuleTable.class, "120");
		edt(() -> Arbo.getArbo().checkNode(node));
		com.fenrerix.trackgw.map.MapObjectSet overlays = field(ModuleTable.getInstance(), "mapOverlays");
		waitUntil("track", () -> !overlays.getAll("Path(.*)").isEmpty());
		javax.swing.JSlider points = field(toolbar, "polylineSlider");
		edt(() -> points.setValue(0));
		waitUntil("no track", () -> overlays.getAll("Path(.*)").isEmpty());
		edt(() -> Arbo.getArbo().uncheckNode(node));
	}

	@Test
	void zoomButtonFitsTheClickedBox() throws Exception {
		startOnTheMap();
		edt(() -> {
			engine.centerMap(48.85, 2.35);
			engine.setZoom(10);
		});
		press("wd_zoom");
		// a box a fifth of the map's size: two levels closer
		int w = map.getWidth(), h = map.getHeight();
		click(w / 5, h / 5, 1);
		click(2 * w / 5, 2 * h / 5, 1);
		waitUntil("zoomed in", () -> map.getZoom() == 12);
		press("wd_zoom");
	}

	@Test
	void addressSearchGoesToTheStreet() throws Exception {
		startOnTheMap();
		later(() -> find(map, MapToolGoto.class).doClick());
		MapToolGotoSelect d = shown(MapToolGotoSelect.class);
		edt(() -> {
			d.txCity.setText("Paris");
			d.txSearchKeyReleased(new KeyEvent(d.txCity, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_S, 's'));
		});
		waitUntil("cities", () -> d.lsCandidates.getModel().getSize() > 0);
		edt(() -> d.lsCandidates.setSelectedIndex(0));
		edt(() -> {
			d.txStreet.setText("Bastille");
			d.txStreetKeyReleased();
		});
		waitUntil("one street", () -> d.lsCandidates.getModel().getSize() == 1);
		edt(() -> d.lsCandidates.setSelectedIndex(0));
		waitUntil("centred", () -> !d.isShowing() && map.getZoom() == 17);
		edt(() -> {
			com.fenrerix.map.tilerenderer.Coordinate c = map.getPosition(map.getWidth() / 2, map.getHeight() / 2);
			assertEquals(48.853, c.getLat(), 1e-3);
			assertEquals(2.369, c.getLon(), 1e-3);
		});
	}

	@Test
	void relayLayerLoadsFromZoom14() throws Exception {
		startOnTheMap();
		MapToolPR layer = find(map, MapToolPR.class);
		assertTrue(layer.isVisible());
		assertEquals(TrackGW.Request.MapLayerInfo.get("BDPR").description, layer.getToolTipText());
		edt(() -> layer.doClick());
		edt(() -> {
			engine.centerMap(48.8531, 2.3692);
			engine.setZoom(15);
		});
		// the zoom-14 tile of the Bastille relay
		int x = (int) Math.floor((2.3692 + 180) / 360 * (1 << 14));
		double lat = Math.toRadians(48.8531);
		int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * (1 << 14));
		Cache<Point, List<LocationLayerData>> cache = field(layer, "cache");
		waitUntil("relays loaded", () -> {
			List<LocationLayerData> l = cache.get(new Point(x, y));
			return l != null && l.stream().anyMatch(d -> d.label.equals("Relay Bastille"));
		});
		edt(() -> layer.doClick());
	}

	@Test
	void streetViewShowsTheSelectedRow() throws Exception {
		startOnTheMap();
		ArboNode node = open(ModuleTable.class, "120");
		edt(() -> Arbo.getArbo().checkNode(node));
		JTable table = ModuleTable.getInstance().getTable();
		waitUntil("frames", () -> table.getRowCount() > 1);
		press("ac_3d");
		edt(() -> table.setRowSelectionInterval(1, 1));
		JLabel image = field(StreetView.instance, "content");
		waitUntil("image", () -> image.getIcon() != null);
		// the server's count of views left
		assertTrue(((JLabel) field(StreetView.instance, "lbRemain")).getText().matches("\\d+"));
		press("ac_3d");
		edt(() -> Arbo.getArbo().uncheckNode(node));
	}

	@Test
	void annotationAddedFromTheMapMenu() throws Exception {
		startOnTheMap();
		Object annotations = field(ModuleTable.getInstance(), "annotations");
		com.fenrerix.map.tilerenderer.Coordinate at = edt(() -> map.getPosition(500, 150));
		click(500, 150, 3);
		JMenuItem add = field(annotations, "addItemMarker");
		assertTrue(add.isShowing());
		edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		later(() -> add.doClick());
		// the kind list (a marker comes first), then the name
		ok();
		waitUntil("name asked", () -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && find(w, JOptionPane.class, p -> "Name :".equals(p.getMessage())) != null)
					return true;
			return false;
		});
		answer(JOptionPane.OK_OPTION, "Loading bay");
		TItem a = waitFor("annotation stored", () -> {
			List<TItem> l = server.store.searchItems(session, "Loading bay", null);
			return l.isEmpty() ? null : l.get(0);
		});
		assertTrue(a instanceof TMapAnnotation);
		assertEquals(at.getLat(), ((TMapAnnotation) a).latitude, 1e-6);
	}

	@Test
	void autoBuiltGeofenceThenEditedAsACircle() throws Exception {
		startOnTheMap();
		open(GeoEdit.class, null);
		edt(() -> {
			engine.centerMap(48.855, 2.35);
			engine.setZoom(13);
		});
		GeoEdit ge = GeoEdit.getInstance();
		AbstractButton auto = field(ge, "wd_auto");
		later(() -> auto.doClick());
		JOptionPane pick = shown(JOptionPane.class);
		edt(() -> {
			assertTrue(pick.getInitialSelectionValue().toString().startsWith("Paris centre"));
			pick.setInputValue(pick.getInitialSelectionValue());
			pick.setValue(JOptionPane.OK_OPTION);
		});
		TGeofence fence = waitFor("geofence stored", () -> {
			List<TItem> l = server.store.searchItems(session, "Paris centre", null);
			return l.isEmpty() ? null : (TGeofence) l.get(0);
		});
		String polygon = fence.definition;
		assertNotNull(polygon);

		// the new node is selected: edit it as a circle, centre then edge
		waitUntil("node selected", () -> ((AbstractButton) field(ge, "wd_edit")).isEnabled());
		for (String b : new String[] { "wd_edit", "wd_circle" }) {
			AbstractButton x = field(ge, b);
			edt(() -> x.doClick());
		}
		click(400, 200, 1);
		click(500, 200, 1);
		JLabel size = field(ge, "lbDims");
		waitUntil("size shown", () -> size.getText().startsWith("Diameter "));
		AbstractButton valid = field(ge, "wd_valid");
		edt(() -> valid.doClick());
		waitUntil("circle stored", () -> !polygon.equals(((TGeofence) server.store.getItem(session, fence.id)).definition));

		// edited again, then cancelled: the stored circle shows again
		String circle = ((TGeofence) server.store.getItem(session, fence.id)).definition;
		String dims = edt(() -> size.getText());
		AbstractButton edit = field(ge, "wd_edit");
		edt(() -> edit.doClick());
		click(300, 300, 1);
		click(320, 300, 1);
		waitUntil("size changed", () -> !size.getText().equals(dims));
		AbstractButton cancel = field(ge, "wd_cancel");
		edt(() -> cancel.doClick());
		assertEquals(circle, edt(() -> ((com.fenrerix.trackgw.Geofence) field(ge, "fence")).getShape()));
	}

	@Test
	void autoGeofenceFarFromAnyAreaOffersNoChoice() throws Exception {
		startOnTheMap();
		open(GeoEdit.class, null);
		edt(() -> {
			engine.centerMap(10.0, -30.0);
			engine.setZoom(13);
		});
		AbstractButton auto = field(GeoEdit.getInstance(), "wd_auto");
		later(() -> auto.doClick());
		JOptionPane pick = shown(JOptionPane.class);
		edt(() -> {
			assertNull(pick.getInitialSelectionValue());
			pick.setValue(JOptionPane.CANCEL_OPTION);
		});
	}

	@Test
	void annotationMovedByDragAndSaved() throws Exception {
		startOnTheMap();
		TMapAnnotation office = (TMapAnnotation) server.store.getItem(session, "160");
		edt(() -> {
			engine.centerMap(office.latitude, office.longitude);
			engine.setZoom(14);
		});
		// its marker's box, around its anchor on the screen
		java.awt.Rectangle box = waitFor("marker shown", () -> {
			for (com.fenrerix.map.tilerenderer.interfaces.MapMarker m : map.getMapMarkerList())
				if (m.getLat() == office.latitude && m.getLon() == office.longitude) {
					java.awt.Rectangle r = ((OsmMapEngine.OsmMarker) m).getShape();
					com.fenrerix.common.LongPoint p = engine.getMapPosition(m.getLat(), m.getLon());
					r.translate((int) p.x, (int) p.y);
					return r;
				}
			return null;
		});
		int x = (int) box.getCenterX(), y = (int) box.getCenterY();
		// the anchor the marker is dragged by, below its box
		com.fenrerix.common.LongPoint anchor = edt(() -> engine.getMapPosition(office.latitude, office.longitude));
		int ox = x - (int) anchor.x, oy = y - (int) anchor.y;
		Object annotations = field(ModuleTable.getInstance(), "annotations");
		click(x, y, 3);
		assertTrue(((javax.swing.JPopupMenu) field(annotations, "markerMenu")).isShowing());
		edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		JMenuItem move = field(annotations, "markerMoveItem");
		edt(() -> move.doClick());
		int mask = InputEvent.BUTTON1_DOWN_MASK;
		edt(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0, mask, x, y, 1, false, MouseEvent.BUTTON1)));
		for (int i = 1; i <= 4; i++) {
			int k = i;
			edt(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_DRAGGED, 0, mask, x + 10 * k, y + 10 * k, 0, false, MouseEvent.BUTTON1)));
		}
		edt(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, 0, 0, x + 40, y + 40, 1, false, MouseEvent.BUTTON1)));
		com.fenrerix.map.tilerenderer.Coordinate to = edt(() -> map.getPosition(x + 40, y + 40));
		// right-click on it again: save
		click(x + 40 + ox, y + 40 + oy, 3);
		assertTrue(((javax.swing.JPopupMenu) field(annotations, "moveMenu")).isShowing());
		edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		JMenuItem save = field(annotations, "saveItem");
		edt(() -> save.doClick());
		waitUntil("moved on the server", () -> Math.abs(((TMapAnnotation) server.store.getItem(session, "160")).latitude - to.getLat()) < 1e-4);
	}
}
