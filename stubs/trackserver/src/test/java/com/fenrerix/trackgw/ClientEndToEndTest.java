package com.fenrerix.trackgw;

import static com.fenrerix.trackgw.ClientRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.fenrerix.map.tilerenderer.JMapViewer;
import com.fenrerix.map.tilerenderer.interfaces.MapMarker;
import com.fenrerix.neotrack.client.json.WsSession;
import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.export.ExportEngine;
import com.fenrerix.trackgw.export.ExportTableCsv;
import com.fenrerix.trackgw.map.MapPolyline;
import com.fenrerix.trackgw.table.ExportGui;
import com.fenrerix.trackgw.table.ModuleTable;

/**
 * The client as a user runs it, from Bootstrap to logout: a module ticked, its frames in the
 * table and on the map, the table exported to a file.
 */
class ClientEndToEndTest {

	@Test
	void tickShowExportAndLogOut() throws Exception {
		// the export keeps its folder in the user preferences: a folder of the test's own
		System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
		start();
		List<TDataFrame> frames = server.store.getFrames(session, "120", null, null, 0, false, false, null);
		ArboNode node = open(ModuleTable.class, "120");
		edt(() -> Arbo.getArbo().checkNode(node));
		JTable table = ModuleTable.getInstance().getTable();
		waitUntil("frames in the table", () -> table.getRowCount() == frames.size());

		// on the map: the track through the oldest fifth of the frames (the points slider's start),
		// then, with the slider at its end, through every frame, and a marker at the newest position
		JMapViewer map = field(TrackGW.Action.getMap(), "map");
		waitUntil("a fifth of the track", () -> map.getMapSquareList().stream()
				.anyMatch(s -> s instanceof MapPolyline && ((MapPolyline) s).getCoords().length == frames.size() / 5));
		javax.swing.JSlider points = field(field(ModuleTable.getInstance(), "toolbar"), "polylineSlider");
		edt(() -> points.setValue(points.getMaximum()));
		double lat = Double.parseDouble(frames.get(0).data.get("GpsLatitude"));
		double lon = Double.parseDouble(frames.get(0).data.get("GpsLongitude"));
		waitUntil("marker and track", () -> {
			boolean marker = false, track = false;
			for (MapMarker m : map.getMapMarkerList())
				marker |= Math.abs(m.getLat() - lat) < 1e-5 && Math.abs(m.getLon() - lon) < 1e-5;
			for (Object s : map.getMapSquareList())
				track |= s instanceof MapPolyline && ((MapPolyline) s).getCoords().length == frames.size();
			return marker && track;
		});

		// the toolbar's Export menu, CSV
		Map<JMenuItem, ExportEngine> engines = field(field(ModuleTable.getInstance(), "toolbar"), "exportEngines");
		JMenuItem csv = null;
		for (Map.Entry<JMenuItem, ExportEngine> e : engines.entrySet())
			if (e.getValue().getClass() == ExportTableCsv.class)
				csv = e.getKey();
		JMenuItem item = csv;
		later(() -> item.doClick());
		ExportGui gui = shown(ExportGui.class);
		JButton ok = field(gui, "valBtn");
		later(() -> ok.doClick());
		File out = new File(Files.createTempDirectory("export").toFile(), "van1.csv");
		choose(out);
		waitUntil("export done", () -> !gui.isShowing());
		List<String> lines = Files.readAllLines(out.toPath());
		// the separator line for spreadsheets, the header, then one line a frame
		assertEquals(frames.size() + 2, lines.size(), lines.toString());
		assertTrue(lines.get(1).contains("GpsSpeed"), lines.get(1));
		for (TDataFrame f : frames)
			// a halt's speed is written as 0
			if (!"2".equals(f.data.get("SysAction")))
				assertTrue(lines.stream().anyMatch(l -> l.contains("," + f.data.get("GpsSpeed") + ",")), f.id);

		// logout closes the session; the command's credentials log in again at once
		WsSession old = field(field(TrackGW.Request, "connexionWatcher"), "session");
		later(() -> button(TrackGW.Action.getArboControl(),
				ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default").getString("ArboControlPane.logout")).doClick());
		waitUntil("logged out", () -> !server.store.checkSession(old));
		waitUntil("logged in again", () -> TrackGW.Request != null && server.store.checkSession(field(field(TrackGW.Request, "connexionWatcher"), "session")));
		if (!server.store.getAlerts(session, null).isEmpty()) {
			AlertsDialog alerts = shown(AlertsDialog.class);
			edt(() -> alerts.dispose());
		}
	}
}
