package com.fenrerix.trackgw.servicemgt;

import static com.fenrerix.trackgw.ClientRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import com.fenrerix.common.beans.JDatePicker;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TSmartphone;
import com.fenrerix.trackgw.ClientRun;
import com.fenrerix.trackgw.PanelModule;

/** The Admin tab's inner tabs, each chosen as a click on its tab chooses it. */
class AdminJobTest {

	/** Opens the Admin tab on the item, then the inner tab of that panel. */
	<T extends PanelModule> T admin(Class<T> c, String itemId, int nth) throws Exception {
		start();
		AdminPanel ap = module(AdminPanel.class);
		open(AdminPanel.class, itemId);
		return edt(() -> {
			int n = nth;
			for (PanelModule p : ap.panels)
				if (c.isInstance(p) && n-- == 0) {
					find(ap, JTabbedPane.class).setSelectedComponent(p.getComponent());
					return c.cast(p);
				}
			throw new AssertionError(c.getSimpleName());
		});
	}

	static String column(TableModel m, String name) {
		StringBuilder b = new StringBuilder();
		for (int r = 0; r < m.getRowCount(); r++)
			b.append(m.getValueAt(r, m.getColumnCount() > 0 ? columnIndex(m, name) : 0)).append('|');
		return b.toString();
	}

	static int columnIndex(TableModel m, String name) {
		for (int i = 0; i < m.getColumnCount(); i++)
			if (m.getColumnName(i).equals(name))
				return i;
		throw new AssertionError("no column " + name);
	}

	@Test
	void userAndOperationLogsByCountAndRange() throws Exception {
		LogsPanel lp = admin(LogsPanel.class, null, 0);
		int logins = server.store.getUserLog(session, LogsPanel.logDepth).size();
		waitUntil("user log", () -> lp.table.getRowCount() == logins && lp.table.getColumnCount() == 9);
		assertTrue(edt(() -> column(lp.table.getModel(), "User")).contains("demo|"));
		// the client's login came from this machine
		assertTrue(edt(() -> column(lp.table.getModel(), "IP")).contains("127.0.0.1|"));

		edt(() -> lp.rdOper.doClick());
		int ops = server.store.getOperationLog(session, LogsPanel.logDepth).size();
		waitUntil("operation log", () -> lp.table.getColumnCount() == 5 && lp.table.getRowCount() == ops);

		// a range that ends before anything was logged: nothing
		edt(() -> {
			JDatePicker range = field(lp, "dateRange");
			range.setDate(new Date(0));
			setField(range, "endDate", new Date(1000));
			lp.closed();
		});
		waitUntil("empty range", () -> lp.table.getRowCount() == 0);
		// up to now: every operation again
		edt(() -> {
			setField(field(lp, "dateRange"), "endDate", new Date(System.currentTimeMillis() + 60000));
			lp.closed();
		});
		waitUntil("whole range", () -> lp.table.getRowCount() >= ops);
		edt(() -> lp.rdUser.doClick());
	}

	static void setField(Object o, String name, Object value) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	void documentsAddViewAndRemove() throws Exception {
		DocumentPanel dp = admin(DocumentPanel.class, null, 0);
		JTextPane text = field(dp, "doc");
		edt(() -> text.setText("Maintenance on Sunday"));
		later(() -> dp.btNewActionPerformed(null));
		answer(JOptionPane.OK_OPTION, "sa.notice.en");
		waitUntil("stored", () -> server.store.getDocumentKeys(session).contains("sa.notice.en"));
		assertEquals("Maintenance on Sunday", server.store.getDocument(session, "sa.notice.en").content);

		// view: picking the key shows its text
		edt(() -> text.setText(""));
		javax.swing.JList<String> keys = field(dp, "keys");
		edt(() -> keys.setSelectedValue("sa.notice.en", false));
		assertEquals("Maintenance on Sunday", edt(() -> text.getText()));

		edt(() -> dp.btDeleteActionPerformed(null));
		assertFalse(server.store.getDocumentKeys(session).contains("sa.notice.en"));
		assertFalse(edt(() -> ((javax.swing.DefaultListModel<String>) keys.getModel()).contains("sa.notice.en")));
	}

	@Test
	void propertiesOfTheSelectedModule() throws Exception {
		PropertyPanel pp = admin(PropertyPanel.class, "121", 0);
		JTable t = edt(() -> find(pp, JTable.class));
		waitUntil("attributes", () -> column(t.getModel(), "Field").contains("sa.info.type|"));
		assertTrue(edt(() -> column(t.getModel(), "Value")).contains("Micro3G|"));
	}

	@Test
	void theFourStatusLists() throws Exception {
		Map<String, String> lora = new HashMap<String, String>();
		lora.put("sa.id.lora.id", "9416730042");
		server.store.updateItemAttributes(session, "121", lora);
		int[] expected = { server.store.getAllItems(session, "100", new com.fenrerix.neotrack.dto.TSimCard(), false).size(),
				server.store.getAllItems(session, "100", new com.fenrerix.neotrack.dto.TCredit(), false).size(), 1,
				server.store.getAllItems(session, "100", new com.fenrerix.neotrack.dto.TUser(), false).size() };
		for (int i = 0; i < 4; i++) {
			StatusPanel sp = admin(StatusPanel.class, null, i);
			int n = expected[i];
			assertTrue(n > 0);
			waitUntil("status list " + i, () -> sp.table.getRowCount() == n);
		}
		// the users' list names their levels
		StatusPanel users = admin(StatusPanel.class, null, 3);
		assertTrue(edt(() -> column(users.table.getModel(), "Level")).contains("Administrator|"));

		// moving a device from Objenious to TTN asks about TTN
		lora.put("sa.lora.network", "objenious");
		server.store.updateItemAttributes(session, "121", lora);
		StatusPanel lp = admin(StatusPanel.class, "121", 2);
		waitUntil("device on Objenious", () -> ClientRun.<JRadioButton>field(lp, "rdObjenious").isSelected());
		later(() -> ClientRun.<JRadioButton>field(lp, "rdTTN").doClick());
		assertTrue(answer(JOptionPane.NO_OPTION, null).contains("'ttn'"));
	}

	@Test
	void fleetCountersAndModuleSettings() throws Exception {
		GestionPanel gp = admin(GestionPanel.class, "120", 0);
		int phones = server.store.countItems(session, "100", new TSmartphone());
		int modules = server.store.countItems(session, "100", new TModule()) - phones;
		waitUntil("counters", () -> ClientRun.<JLabel>field(gp, "lbModCount").getText().equals(String.valueOf(modules))
				&& ClientRun.<JLabel>field(gp, "lbPhoneCount").getText().equals(String.valueOf(phones)));

		edt(() -> {
			ClientRun.<javax.swing.text.JTextComponent>field(gp, "fdObserv").setText("Spare battery in the glovebox");
			ClientRun.<JCheckBox>field(gp, "cbFwdEts").setSelected(true);
			ClientRun.<JCheckBox>field(gp, "cbalBat").setSelected(true);
			gp.btMAJActionPerformed(null);
		});
		Map<String, String> a = server.store.getItemAttributes(session, "120");
		assertEquals("Spare battery in the glovebox", a.get("ua.comments"));
		assertEquals("1", a.get("aa.tags.fwdEts"));
		assertEquals("2", a.get("aa.adminAlerts"));
	}

	@Test
	void monthlyUsage() throws Exception {
		StatisticsPanel sp = admin(StatisticsPanel.class, null, 0);
		java.util.Calendar c = java.util.Calendar.getInstance();
		int month = c.get(java.util.Calendar.YEAR) * 100 + c.get(java.util.Calendar.MONTH) + 1;
		String mode = edt(() -> sp.cmMode.getSelectedItem().toString());
		int rows = server.store.getUsageData(session, month, month, null, mode).size();
		assertTrue(rows > 0);
		edt(() -> {
			ClientRun.<JDatePicker>field(sp, "dateRange").setDate(new Date());
			sp.btRefreshActionPerformed();
		});
		waitUntil("usage rows", () -> sp.table.getRowCount() == rows);
		assertTrue(edt(() -> column(sp.table.getModel(), "Module")).contains("Van 1|"));
	}

	@Test
	void maintenanceEndSaved() throws Exception {
		MaintenancePanel mp = admin(MaintenancePanel.class, "121", 0);
		Date end = new Date(System.currentTimeMillis() / 86400000 * 86400000 + 30 * 86400000L);
		edt(() -> {
			JDatePicker maintenance = find(mp, JDatePicker.class);
			maintenance.setDate(end);
			button(mp, java.util.ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default").getString("MaintenancePanel.Save")).doClick();
		});
		assertEquals(String.valueOf(end.getTime()), server.store.getItemAttributes(session, "121").get("sa.subscription.maintenanceEnd"));
		// shown again from the item when the module is selected anew
		open(AdminPanel.class, "120");
		assertNull(edt(() -> find(mp, JDatePicker.class).getDate()));
		open(AdminPanel.class, "121");
		assertEquals(end, edt(() -> find(mp, JDatePicker.class).getDate()));
	}
}
