package com.fenrerix.trackgw.table;

import static com.fenrerix.trackgw.ClientRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.fenrerix.common.beans.JDateRangePicker;
import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;

/** The module table's jobs on a ticked module, through its toolbar, against the stand-in. */
class TableJobTest {
	static ModuleTable mt;
	static JTable table;

	/** Ticks the module in the tree and waits for its frames in the table. */
	static ArboNode show(String id) throws Exception {
		start();
		mt = ModuleTable.getInstance();
		table = mt.getTable();
		// what an earlier test left ticked
		java.util.Map<String, ArboNode> ticked = field(mt.model, "modules");
		for (ArboNode n : new java.util.ArrayList<ArboNode>(ticked.values()))
			hide(n);
		waitFor("node " + id, () -> Arbo.getArbo().expandToItem(id));
		ArboNode node = open(ModuleTable.class, id);
		edt(() -> Arbo.getArbo().checkNode(node));
		int n = frames(id).size();
		waitUntil("frames of " + id, () -> table.getRowCount() == n);
		return node;
	}

	static List<TDataFrame> frames(String id) {
		return server.store.getFrames(session, id, null, null, 0, true, false, null);
	}

	static void hide(ArboNode node) throws Exception {
		edt(() -> Arbo.getArbo().uncheckNode(node));
		waitUntil("table emptied", () -> table.getRowCount() == 0);
	}

	static void click(String widget) throws Exception {
		AbstractButton b = field(mt.toolbar, widget);
		waitUntil(widget + " enabled", () -> b.isEnabled());
		later(() -> b.doClick());
	}

	static RowInfo row(int viewRow) {
		return mt.model.getRowInfo(table.convertRowIndexToModel(viewRow));
	}

	@Test
	void tickedModuleShowsItsFramesNewestFirst() throws Exception {
		ArboNode node = show("120");
		List<TDataFrame> f = frames("120");
		edt(() -> {
			for (int r = 0; r < f.size(); r++) {
				assertEquals(f.get(r).id, row(r).tid);
				assertEquals(f.get(r).time.getTime() / 1000, row(r).date.getTime() / 1000);
			}
			assertEquals(f.get(0).data.get("GpsSpeed"), String.valueOf(mt.model.getValueAt(table.convertRowIndexToModel(0), mt.model.findColumn("GpsSpeed"))));
		});
		hide(node);
	}

	@Test
	void dateRangeShowsItsFramesAndCancelShowsAll() throws Exception {
		ArboNode node = show("120");
		List<TDataFrame> f = frames("120");
		click("wd_calendar");
		JDateRangePicker picker = shown(JDateRangePicker.class);
		edt(() -> picker.setDates(f.get(6).time, f.get(3).time));
		edt(() -> button(picker, javax.swing.UIManager.getString("OptionPane.okButtonText")).doClick());
		waitUntil("four frames", () -> table.getRowCount() == 4);
		edt(() -> assertEquals(f.get(3).id, row(0).tid));

		click("wd_calendar");
		JDateRangePicker again = shown(JDateRangePicker.class);
		edt(() -> button(again, javax.swing.UIManager.getString("OptionPane.cancelButtonText")).doClick());
		waitUntil("every frame", () -> table.getRowCount() == f.size());
		hide(node);
	}

	@Test
	void rowFiltersKeepHaltsConfigurationsOrStarts() throws Exception {
		ArboNode node = show("120");
		click("ac_halt");
		waitUntil("the two halts", () -> table.getRowCount() == 2 && row(0).as == 2 && row(1).as == 2);
		click("ac_config");
		waitUntil("the configuration", () -> table.getRowCount() == 1 && row(0).as == 8);
		// a start: the first movement after a halt or a configuration
		click("ac_start");
		waitUntil("the two starts", () -> table.getRowCount() == 2 && row(0).tid.equals("5008") && row(1).tid.equals("5005"));
		click("ac_none");
		waitUntil("every frame", () -> table.getRowCount() == 10);
		hide(node);
	}

	@Test
	void columnChoiceIsSavedAndShown() throws Exception {
		ArboNode node = show("121");
		assertTrue(Arrays.asList(mt.model.getColumns()).contains("GpsSpeed"));
		click("wd_selcol");
		TableColumnSelectDialog dialog = shown(TableColumnSelectDialog.class);
		edt(() -> {
			JTable list = find(dialog.getContentPane(), JTable.class);
			for (int r = 0; r < list.getRowCount(); r++)
				if (list.getValueAt(r, 1).equals("GpsSpeed"))
					list.setValueAt(false, r, 0);
			button(dialog.getContentPane(), bundle("TableColumnSelectDialog.okButton.text")).doClick();
		});
		waitUntil("speed column gone", () -> mt.model.findColumn("GpsSpeed") < 0 && mt.model.findColumn("GpsHeading") >= 0);
		String saved = server.store.getItem(session, "110").attributes.get("user.columnSizes.normal.Micro3G");
		assertTrue(saved.contains("GpsHeading=") && !saved.contains("GpsSpeed"), saved);
		hide(node);
	}

	@Test
	void milestoneMarksTheClickedFrame() throws Exception {
		ArboNode node = show("120");
		click("wd_marken");
		waitUntil("milestone column", () -> mt.model.findColumn("Frame.Mark") >= 0);
		String tid = edt(() -> row(2).tid);
		edt(() -> {
			table.setRowSelectionInterval(2, 2);
			table.editCellAt(2, table.convertColumnIndexToView(mt.model.findColumn("Frame.Mark")));
			((ModuleTable.MilestoneCellEditor) table.getCellEditor()).button.doClick();
		});
		waitUntil("frame marked", () -> server.store.getFrame(session, "120", tid).mark);
		waitUntil("mark shown", () -> {
			for (int r = 0; r < table.getRowCount(); r++)
				if (row(r).tid.equals(tid))
					return table.getModel().getValueAt(table.convertRowIndexToModel(r), mt.model.findColumn("Frame.Mark")) instanceof MilestoneButton b
							&& b.getValue() == 1;
			return false;
		});
		click("wd_marken");
		hide(node);
	}

	@Test
	void deleteUndeleteAndPurgeFrames() throws Exception {
		ArboNode node = show("121");
		String tid = edt(() -> {
			table.setRowSelectionInterval(1, 1);
			return row(1).tid;
		});
		click("ac_delete");
		answer(JOptionPane.YES_OPTION, null);
		waitUntil("one frame fewer", () -> table.getRowCount() == 7);
		assertTrue(server.store.getFrame(session, "121", tid).deleted);

		// the deleted frames shown, the same item undeletes the selected one
		click("ac_showdel");
		waitUntil("deleted frame shown", () -> mt.model.isUpToDate() && table.getRowCount() == 8);
		edt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				if (row(r).tid.equals(tid)) {
					assertTrue(row(r).deleted);
					table.setRowSelectionInterval(r, r);
				}
		});
		click("ac_delete");
		waitUntil("undeleted", () -> !server.store.getFrame(session, "121", tid).deleted);
		click("ac_showdel");
		waitUntil("every frame", () -> mt.model.isUpToDate() && table.getRowCount() == 8);

		// deleted again, then purged
		edt(() -> table.setRowSelectionInterval(1, 1));
		click("ac_delete");
		answer(JOptionPane.YES_OPTION, null);
		waitUntil("deleted", () -> table.getRowCount() == 7);
		click("ac_purgedel");
		answer(JOptionPane.YES_OPTION, null);
		waitUntil("purged", () -> server.store.getFrame(session, "121", tid) == null);
		hide(node);
	}

	@Test
	void uploadedNtgFileAddsItsFrames() throws Exception {
		ArboNode node = show("122");
		int before = frames("122").size();
		long t = System.currentTimeMillis() - 60000;
		File ntg = File.createTempFile("upload", ".ntg");
		ntg.deleteOnExit();
		Files.writeString(ntg.toPath(), "[{\"time\":" + (t - 1000) + ",\"coordinates\":[2.35,48.85],\"data\":{\"GpsSpeed\":\"61\"}},"
				+ "{\"time\":" + t + ",\"coordinates\":[2.36,48.86],\"data\":{\"GpsSpeed\":\"62\"}}]");
		click("ac_upload");
		choose(ntg);
		waitUntil("two more rows", () -> table.getRowCount() == before + 2);
		assertEquals(new Date(t), frames("122").get(0).time);
		edt(() -> assertEquals(t / 1000, row(0).date.getTime() / 1000));
		hide(node);
	}

	static String bundle(String key) {
		return java.util.ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default").getString(key);
	}
}
