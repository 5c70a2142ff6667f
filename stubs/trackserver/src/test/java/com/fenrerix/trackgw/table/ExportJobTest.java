package com.fenrerix.trackgw.table;

import static com.fenrerix.trackgw.ClientRun.*;
import static com.fenrerix.trackgw.table.TableJobTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.export.*;

/** Each export of the toolbar's menu writes its file from the ticked module's frames. */
class ExportJobTest {

	/** Picks the engine's item in the export menu: the export window. */
	static ExportGui menu(Class<? extends ExportEngine> kind) throws Exception {
		JMenuItem item = null;
		for (Map.Entry<JMenuItem, ExportEngine> e : mt.toolbar.exportEngines.entrySet())
			if (e.getValue().getClass() == kind)
				item = e.getKey();
		JMenuItem menu = item;
		waitUntil(kind.getSimpleName() + " offered", () -> menu.isVisible() && menu.isEnabled());
		later(() -> menu.doClick());
		return shown(ExportGui.class);
	}

	/** OK in the export window, then the file. */
	static File save(ExportGui gui, String ext) throws Exception {
		File f = File.createTempFile("export.", "." + ext);
		f.deleteOnExit();
		AbstractButton ok = field(gui, "valBtn");
		later(() -> ok.doClick());
		choose(f);
		waitUntil("export done", () -> !gui.isShowing());
		return f;
	}

	static File export(Class<? extends ExportEngine> kind, String ext) throws Exception {
		return save(menu(kind), ext);
	}

	static String text(File f) throws Exception {
		return Files.readString(f.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	void csvWritesTheChosenColumns() throws Exception {
		ArboNode node = show("120");
		List<TDataFrame> f = frames("120");
		ExportGui gui = menu(ExportTableCsv.class);
		// the user keeps three columns
		edt(() -> {
			JTable list = field(gui, "fields");
			for (int r = 0; r < list.getRowCount(); r++)
				list.setValueAt(List.of("SysTime", "SysAction", "GpsSpeed").contains(list.getValueAt(r, 1)), r, 0);
		});
		String[] lines = text(save(gui, "csv")).split("\r\n");
		assertEquals("\ufeffsep=,", lines[0]);
		assertEquals("SysTime,SysAction,GpsSpeed", lines[1]);
		assertEquals(f.size() + 2, lines.length);
		SimpleDateFormat local = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		TDataFrame oldest = f.get(f.size() - 1);
		assertEquals(local.format(oldest.time) + ",Movement," + oldest.data.get("GpsSpeed"), lines[2]);
		assertEquals("SysTime,SysAction,GpsSpeed", server.store.getItem(session, "110").attributes.get("user.exportFields"));
		hide(node);
	}

	@Test
	void cancelledFileChoiceStartsNoExport() throws Exception {
		ArboNode node = show("120");
		ExportGui gui = menu(ExportKml.class);
		AbstractButton ok = field(gui, "valBtn");
		later(() -> ok.doClick());
		javax.swing.JFileChooser fc = shown(javax.swing.JFileChooser.class);
		edt(() -> fc.cancelSelection());
		edt(() -> {
			assertNull(field(gui, "task"));
			assertTrue(gui.isShowing() && ok.isEnabled());
			gui.canBtnActionPerformed();
		});
		hide(node);
	}

	@Test
	void mercureWritesItsColumnsInGmtWithHaltsStill() throws Exception {
		ArboNode node = show("120");
		List<TDataFrame> f = frames("120");
		String[] lines = text(export(ExportMercure.class, "csv")).split("\r\n");
		assertTrue(lines[0].startsWith("Module.Name,SysTime,SysAction,GpsLatitude,GpsLongitude,GpsSpeed,"), lines[0]);
		assertEquals(27, lines[0].split(",").length);
		SimpleDateFormat gmt = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		// the newest frame is a halt: its speed is written as 0
		String[] newest = lines[f.size()].split(",", -1);
		assertEquals(List.of("Van 1", gmt.format(f.get(0).time), "Halt", "48.84682", "2.48720", "0"), List.of(newest).subList(0, 6));
		String[] moving = lines[f.size() - 1].split(",", -1);
		assertEquals(f.get(1).data.get("GpsSpeed"), moving[5]);
		hide(node);
	}

	@Test
	void kmlPlacesTheShownRowsAndTracksOnlyAllOfThem() throws Exception {
		ArboNode node = show("120");
		String all = text(export(ExportKml.class, "kml"));
		for (TDataFrame fr : frames("120"))
			assertTrue(all.contains("<Point><coordinates>" + Double.valueOf(fr.data.get("GpsLongitude")) + "," + Double.valueOf(fr.data.get("GpsLatitude")) + ",0.0</coordinates>"), fr.id);
		assertTrue(all.contains("<LineString>"), all);
		click("ac_halt");
		waitUntil("the two halts", () -> table.getRowCount() == 2);
		String halts = text(export(ExportKml.class, "kml"));
		assertEquals(2, halts.split("<Point>").length - 1);
		assertTrue(halts.contains("<coordinates>2.4872,48.84682,0.0</coordinates>") && !halts.contains("<LineString>"), halts);
		click("ac_none");
		hide(node);
	}

	@Test
	void nmeaSentencesCarryTheirChecksums() throws Exception {
		ArboNode node = show("120");
		List<TDataFrame> f = frames("120");
		String[] lines = text(export(ExportNmea.class, "txt")).split("\r\n");
		assertEquals(f.size(), lines.length);
		SimpleDateFormat hms = new SimpleDateFormat("HHmmss");
		hms.setTimeZone(TimeZone.getTimeZone("UTC"));
		for (int i = 0; i < lines.length; i++) {
			String body = lines[i].substring(1, lines[i].indexOf('*'));
			int sum = 0;
			for (char c : body.toCharArray())
				sum ^= c;
			assertEquals(String.format("$%s*%02X", body, sum), lines[i]);
			// oldest first
			assertTrue(body.startsWith("GPRMC," + hms.format(f.get(f.size() - 1 - i).time)), body);
		}
		assertTrue(lines[0].contains(",A,4851.396,N,00221.132,E,"), lines[0]);
		hide(node);
	}

	@Test
	void gpxTracksEveryFrame() throws Exception {
		ArboNode node = show("120");
		List<TDataFrame> f = frames("120");
		String gpx = text(export(ExportGpx.class, "gpx"));
		assertEquals(f.size(), gpx.split("<trkpt ").length - 1);
		assertTrue(gpx.endsWith("</gpx>\r\n"));
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		TDataFrame oldest = f.get(f.size() - 1);
		assertTrue(gpx.contains("<trkpt lat=\"48.8566\" lon=\"2.3522\"><ele>0.0</ele><time>" + iso.format(oldest.time)), gpx);
		hide(node);
	}

	@Test
	void pdfShowsTheTable() throws Exception {
		ArboNode node = show("120");
		List<TDataFrame> f = frames("120");
		ExportGui gui = menu(ExportPdf.class);
		edt(() -> {
			JTable list = field(gui, "fields");
			for (int r = 0; r < list.getRowCount(); r++)
				list.setValueAt(List.of("SysTime", "SysAction", "GpsSpeed").contains(list.getValueAt(r, 1)), r, 0);
		});
		File pdf = save(gui, "pdf");
		waitUntil("pdf written", () -> {
			try {
				return new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).trim().endsWith("%%EOF");
			} catch (java.io.IOException e) {
				return false;
			}
		});
		File txt = File.createTempFile("export", ".txt");
		txt.deleteOnExit();
		Process gs = new ProcessBuilder("gs", "-q", "-dNOPAUSE", "-dBATCH", "-sDEVICE=txtwrite", "-sOutputFile=" + txt, pdf.toString())
				.redirectErrorStream(true).start();
		assertTrue(gs.waitFor(30, java.util.concurrent.TimeUnit.SECONDS), "gs ended");
		String text = text(txt);
		SimpleDateFormat shown = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		for (TDataFrame fr : f)
			assertTrue(text.lines().anyMatch(l -> l.contains(shown.format(fr.time)) && l.trim().endsWith(" " + fr.data.get("GpsSpeed"))), fr.id + " in " + text);
		hide(node);
	}

	@Test
	void framesJsonIsReadBackByTheArchiveImport() throws Exception {
		ArboNode node = show("120");
		List<TDataFrame> f = frames("120");
		File ntg = export(ExportFramesJson.class, "ntg");
		hide(node);
		open(ModuleTable.class, "101");
		AbstractButton imp = field(mt.toolbar, "ac_impArchive");
		waitUntil("import offered", () -> imp.isEnabled());
		later(() -> imp.doClick());
		choose(ntg);
		TItem imported = waitFor("imported module", () -> find("Imported " + ntg.getName()));
		waitUntil("frames imported", () -> frames(imported.id).size() == f.size());
		assertEquals(f.get(0).time, frames(imported.id).get(0).time);
		assertEquals(f.get(0).data, frames(imported.id).get(0).data);
	}

	@Test
	void cactusFramesWrittenOneLineEach() throws Exception {
		start();
		TModule cactus = new TModule();
		cactus.name = "Cactus 1";
		cactus.sn = "CAC-0001";
		cactus.parentId = "101";
		cactus.attributes = new HashMap<String, String>();
		cactus.attributes.put("sa.info.type", "Cactus");
		String id = server.store.newItem(session, cactus).id;
		long t = System.currentTimeMillis() - 3600000;
		for (int i = 0; i < 3; i++) {
			TDataFrame fr = new TDataFrame();
			fr.moduleId = id;
			fr.time = new java.util.Date(t + i * 60000);
			fr.coordinates = new double[] { 2.3, 48.8 };
			fr.data = new HashMap<String, String>();
			fr.data.put("Humidity", String.valueOf(40 + i));
			fr.data.put("Temperature", "2" + i + ",5");
			server.store.addFrame(fr);
		}
		ArboNode node = show(id);
		String[] lines = text(export(ExportFramesCactus.class, "csv")).split("\r\n");
		SimpleDateFormat gmt = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		assertEquals(List.of("time,Humidity,Temperature", gmt.format(new java.util.Date(t)) + ",40,20:5",
				gmt.format(new java.util.Date(t + 60000)) + ",41,21:5", gmt.format(new java.util.Date(t + 120000)) + ",42,22:5"), List.of(lines));
		hide(node);
	}

	@Test
	void archiveExportedAndImportedBack() throws Exception {
		start();
		List<TDataFrame> f = frames("121");
		open(ModuleTable.class, "121");
		File archive = File.createTempFile("archive", ".json");
		archive.deleteOnExit();
		AbstractButton exp = field(mt.toolbar, "ac_expArchive");
		waitUntil("archive export offered", () -> exp.isEnabled());
		later(() -> exp.doClick());
		choose(archive);
		waitUntil("archive written", () -> {
			try {
				return text(archive).trim().endsWith("}");
			} catch (Exception e) {
				return false;
			}
		});

		open(ModuleTable.class, null);
		AbstractButton imp = field(mt.toolbar, "ac_impArchive");
		waitUntil("import offered", () -> imp.isEnabled());
		later(() -> imp.doClick());
		choose(archive);
		TItem imported = waitFor("imported module", () -> find("Imported Van 2"));
		assertEquals("imp:BAL-0002", ((TModule) imported).sn);
		waitUntil("frames imported", () -> frames(imported.id).size() == f.size());
	}

	static TItem find(String name) {
		for (TItem it : server.store.searchItems(session, java.util.regex.Pattern.quote(name), null))
			return it;
		return null;
	}
}
