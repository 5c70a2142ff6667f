package com.fenrerix.trackgw.config;

import static com.fenrerix.trackgw.ClientRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ClientRun;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.config.balise.SheetGeneral;
import com.fenrerix.trackgw.config.balise.SheetNetwork;
import com.fenrerix.trackgw.config.balise.SheetSimplified;
import com.fenrerix.trackgw.config.balise.SheetTracking;

/** The Config tab on module "Van 1" (120), a Balise. */
class ConfigJobTest {
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

	@TempDir
	File dir;

	int tab(JTabbedPane tp, String tipKey) {
		String tip = bundle.getString(tipKey);
		for (int i = 0; i < tp.getTabCount(); i++)
			if (tip.equals(tp.getToolTipTextAt(i)))
				return i;
		return -1;
	}

	List<Class<?>> sheets(JTabbedPane tp) throws Exception {
		return edt(() -> {
			List<Class<?>> l = new ArrayList<Class<?>>();
			for (int i = 0; i < tp.getTabCount(); i++)
				if (tp.getComponentAt(i) != null)
					l.add(tp.getComponentAt(i).getClass());
			return l;
		});
	}

	/** What the user types on the network sheet: an APN, and the server it lists (the stand-in). */
	void network(Config c) throws Exception {
		edt(() -> {
			SheetNetwork net = find(c, SheetNetwork.class);
			ClientRun.<JTextField>field(net, "netAPN").setText("internet");
			ClientRun.<javax.swing.JComboBox<?>>field(net, "netServer1").setSelectedIndex(0);
		});
	}

	TModule serverModule() {
		return server.store.getModuleActivity(session, "120").module;
	}

	@Test
	void viewSwitchSubmitCancelSaveAndLoad() throws Exception {
		start();
		// a library that has the fixed daily report
		server.store.updateItemAttributes(session, "120", java.util.Map.of("sa.version.javalib", "2.4.0"));
		Config c = module(Config.class);
		ArboNode node = open(Config.class, "120");
		JTabbedPane tp = edt(() -> find(c, JTabbedPane.class));
		waitUntil("info sheet shown", () -> tp.isShowing() && tp.getSelectedComponent() instanceof SheetInfo);
		// simple mode (the user has no preference yet): the simplified sheet
		assertTrue(sheets(tp).contains(SheetSimplified.class), sheets(tp).toString());
		assertFalse(sheets(tp).contains(SheetGeneral.class));
		JTextField name = edt(() -> find(find(c, SheetInfo.class), JTextField.class));
		assertEquals("Van 1", edt(() -> name.getText()));

		// advanced mode: stored for the user, and the save and load tabs come
		edt(() -> find(c, JRadioButton.class, b -> b.getText().equals(bundle.getString("Config.CfgAdvanced"))).doClick());
		assertEquals("1", server.store.getItemAttributes(session, "110").get("ua.advancedConfig"));
		assertTrue(edt(() -> tab(tp, "Config.Save")) >= 0);
		assertTrue(sheets(tp).containsAll(List.of(SheetGeneral.class, SheetTracking.class)), sheets(tp).toString());
		edt(() -> find(c, JRadioButton.class, b -> b.getText().equals(bundle.getString("Config.CfgSimple"))).doClick());
		assertEquals(-1, (int) edt(() -> tab(tp, "Config.Save")));
		assertEquals("0", server.store.getItemAttributes(session, "110").get("ua.advancedConfig"));

		// submit: the server gets every applicable sheet's keys, Name included, and the node is renamed
		edt(() -> name.setText("Van One"));
		// a daily report at the local hour of midnight UTC is sent as 86400, not one hour later
		int midnight = (java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000 + 24) % 24;
		edt(() -> {
			SheetSimplified simple = find(c, SheetSimplified.class);
			JRadioButton fixed = field(simple, "idleFixTime");
			fixed.doClick();
			javax.swing.JSpinner hour = field(simple, "idleHH");
			hour.setValue(midnight);
		});
		network(c);
		later(() -> tp.setSelectedIndex(tab(tp, "Config.Submit")));
		// the network sheet asks to type a code to confirm the server address
		assertEquals(bundle.getString("Config.SentAlert"), ok());
		String pending = serverModule().pendingConfigurationId;
		assertNotNull(pending);
		java.util.Map<String, String> sent = server.store.getConfiguration(session, pending).content;
		assertEquals("Van One", sent.get("Name"));
		assertEquals("127.0.0.1", sent.get("Server.1"));
		assertEquals("1", sent.get("FixedPeriscope"));
		assertEquals("86400", sent.get("IdlePeriod"));
		assertTrue(sent.size() > 5, sent.toString());
		waitUntil("node renamed", () -> "Van One".equals(node.name));

		// cancel the pending configuration, once the node is clicked again
		open(Config.class, "121");
		open(Config.class, "120");
		JButton cancel = waitFor("cancel shown", () -> find(c, JButton.class, b -> b.isShowing() && bundle.getString("Config.Cancel").equals(b.getToolTipText())));
		later(() -> cancel.doClick());
		assertEquals(bundle.getString("Config.Canceled"), ok());
		assertNull(serverModule().pendingConfigurationId);

		// save to a file: a name without extension gets .cfg, the time is stamped
		edt(() -> find(c, JRadioButton.class, b -> b.getText().equals(bundle.getString("Config.CfgAdvanced"))).doClick());
		network(c);
		later(() -> tp.setSelectedIndex(tab(tp, "Config.Save")));
		choose(new File(dir, "van"));
		File saved = new File(dir, "van.cfg");
		waitUntil("file saved", () -> saved.length() > 0);
		String text = Files.readString(saved.toPath());
		assertTrue(text.contains("Name=Van One\r\n"), text);
		assertTrue(text.contains("CfgTime="), text);
		assertTrue(text.contains("Gprs.Apn=internet\r\n"), text);

		// load it back under another name: the info sheet shows that name
		Files.writeString(saved.toPath(), text.replace("Name=Van One", "Name=Loaded van"));
		later(() -> tp.setSelectedIndex(tab(tp, "Config.Load")));
		choose(saved);
		waitUntil("loaded name shown", () -> "Loaded van".equals(name.getText()));

		// a value holding a question mark is read whole
		Files.writeString(saved.toPath(), text.replace("Name=Van One", "Name=Depot?zone=2"));
		later(() -> tp.setSelectedIndex(tab(tp, "Config.Load")));
		choose(saved);
		waitUntil("name with a question mark shown", () -> "Depot?zone=2".equals(name.getText()));
	}
}
