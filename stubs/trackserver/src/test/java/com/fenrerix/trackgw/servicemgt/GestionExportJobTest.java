package com.fenrerix.trackgw.servicemgt;

import static com.fenrerix.trackgw.ClientRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.table.TableColumnSelectDialog;

/** The Admin tab's equipment CSV export and raw item export and import, on the whole fleet. */
class GestionExportJobTest {

	GestionPanel gestion() throws Exception {
		start();
		AdminPanel ap = module(AdminPanel.class);
		open(AdminPanel.class, null);
		return edt(() -> {
			for (PanelModule p : ap.panels)
				if (p instanceof GestionPanel) {
					find(ap, JTabbedPane.class).setSelectedComponent(p.getComponent());
					return (GestionPanel) p;
				}
			throw new AssertionError("no GestionPanel");
		});
	}

	static void click(GestionPanel gp, String widget) {
		AbstractButton b = field(gp, widget);
		later(() -> b.doClick());
	}

	static File file(String ext) throws Exception {
		File f = File.createTempFile("fleet", "." + ext);
		f.deleteOnExit();
		Files.delete(f.toPath());
		return f;
	}

	@Test
	void equipmentCsvListsEveryModuleWithThePickedColumns() throws Exception {
		GestionPanel gp = gestion();
		long end = System.currentTimeMillis() + 30 * 86400000L;
		server.store.getItem(session, "120").attributes.put("sa.subscription.maintenanceEnd", String.valueOf(end));
		click(gp, "wd_treeexp");
		TableColumnSelectDialog dialog = shown(TableColumnSelectDialog.class);
		edt(() -> button(dialog.getContentPane(), java.util.ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default")
				.getString("TableColumnSelectDialog.okButton.text")).doClick());
		File csv = file("csv");
		choose(csv);
		ok();
		String[] lines = Files.readString(csv.toPath(), StandardCharsets.UTF_8).split("\r\n");
		assertEquals("\ufeffsep=,", lines[0]);
		List<String> cols = Arrays.asList(lines[1].split(","));
		assertTrue(cols.containsAll(List.of("Module.Name", "Module.SN", "LastValid.SysTime", "Module.Path")), lines[1]);
		int modules = server.store.countItems(session, "100", new TModule());
		assertEquals(modules + 2, lines.length);
		String van = Arrays.stream(lines).filter(l -> l.startsWith("Van 1,") || l.contains(",Van 1,")).findFirst().orElseThrow();
		List<String> row = Arrays.asList(van.split(",", -1));
		assertEquals("BAL-0001", row.get(cols.indexOf("Module.SN")));
		assertEquals("Demo fleet/Vans/Van 1", row.get(cols.indexOf("Module.Path")));
		// dates as the table shows them
		java.text.SimpleDateFormat shown = new java.text.SimpleDateFormat("dd/MM/yy HH:mm:ss");
		assertEquals(shown.format(server.store.getFrames(session, "120", null, null, 1, true, false, null).get(0).time),
				row.get(cols.indexOf("LastValid.SysTime")));
		assertEquals(shown.format(new java.util.Date(end)), row.get(cols.indexOf("Attr.sa.subscription.maintenanceEnd")));
	}

	@Test
	void rawItemsExportedThenImportedBack() throws Exception {
		GestionPanel gp = gestion();
		TModule spare = new TModule();
		spare.name = "Spare";
		spare.sn = "SPARE-0001";
		spare.parentId = "101";
		spare.attributes = new HashMap<String, String>();
		spare.attributes.put("sa.info.type", "Connect");
		String spareId = server.store.newItem(session, spare).id;

		// a cancelled file choice exports nothing
		Object before = field(gp, "task");
		click(gp, "wd_rawexp");
		javax.swing.JFileChooser fc = shown(javax.swing.JFileChooser.class);
		edt(() -> fc.cancelSelection());
		assertSame(before, edt(() -> field(gp, "task")));

		click(gp, "wd_rawexp");
		File json = file("json");
		choose(json);
		ok();
		assertTrue(Files.readString(json.toPath()).contains("\"SPARE-0001\""));

		// what the file should bring back: a module gone and a changed attribute
		server.store.deleteItem(session, spareId);
		server.store.getItem(session, "120").attributes.put("sa.info.type", "Micro3G");
		click(gp, "wd_rawimp");
		choose(json);
		TItem back = waitFor("spare module created", () -> {
			List<TItem> l = server.store.findItemsCriteria(session, "sn", "SPARE-0001");
			return l.isEmpty() ? null : l.get(0);
		});
		assertEquals("100", back.parentId);
		waitUntil("attributes written back", () -> "Connect".equals(back.attributes.get("sa.info.type"))
				&& "Balise".equals(server.store.getItem(session, "120").attributes.get("sa.info.type")));
	}
}
