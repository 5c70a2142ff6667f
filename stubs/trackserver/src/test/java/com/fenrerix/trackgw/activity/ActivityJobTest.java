package com.fenrerix.trackgw.activity;

import static com.fenrerix.trackgw.ClientRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.HashMap;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.fenrerix.neotrack.dto.TDataFrame;

/** The activity tab: recent activity on opening, then what came since, pushed by the notifier. */
class ActivityJobTest {

	@Test
	void recentThenSince() throws Exception {
		start();
		ActivityPanel ap = module(ActivityPanel.class);
		open(ActivityPanel.class, null);
		JTable table = edt(() -> find(ap, JTable.class));
		int recent = server.store.getRecentActivity(session, "100", 300).size();
		assertTrue(recent > 0);
		waitUntil("recent activity", () -> table.getRowCount() == recent);

		// a frame of "Van 2" arrives: its row comes on top
		TDataFrame f = new TDataFrame();
		f.moduleId = "121";
		f.time = new Date();
		f.data = new HashMap<String, String>();
		f.data.put("GpsLatitude", "48.85");
		f.data.put("GpsLongitude", "2.35");
		f.data.put("SysAction", "Position");
		server.store.addFrame(f);
		int name = java.util.Arrays.asList(ActivityPanel.header).indexOf("Name");
		waitUntil("new activity on top", () -> "Van 2".equals(String.valueOf(table.getModel().getValueAt(0, name))));
		assertEquals(recent, table.getRowCount());
	}
}
