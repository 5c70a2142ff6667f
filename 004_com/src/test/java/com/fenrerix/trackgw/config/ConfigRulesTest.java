package com.fenrerix.trackgw.config;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.config.balora.SheetTrackingBalora;
import com.fenrerix.trackgw.config.geofence.SheetGeofence;
import com.fenrerix.trackgw.config.picomicro.SheetTrackingPico;

/** The rules the configuration sheets rest on. */
class ConfigRulesTest {

	static TModule module(String... attributes) {
		TModule m = new TModule();
		m.attributes = new HashMap<String, String>();
		for (int i = 0; i < attributes.length; i += 2)
			m.attributes.put(attributes[i], attributes[i + 1]);
		return m;
	}

	@Test
	void featureLevelIsTheJavaLibDigitsForBothForms() {
		assertEquals(389, ConfigUtils.getEquivalentJRE(module("sa.version.javalib", "3.89")));
		ConfigDictionnary meta = new ConfigDictionnary();
		meta.setString("sa.version.javalib", "389");
		assertEquals(389, ConfigUtils.getEquivalentJRE(meta));
		assertEquals(0, ConfigUtils.getEquivalentJRE(module()));
		assertEquals(0, ConfigUtils.getEquivalentJRE(new ConfigDictionnary()));
	}

	@Test
	void pcbVersionDefaultsToOne() {
		assertEquals(1.10, ConfigUtils.getPcb(module("sa.version.pcb", "1.10")));
		assertEquals(1.0, ConfigUtils.getPcb(module()));
		assertEquals(1.0, ConfigUtils.getPcb(module("sa.version.pcb", "v2")));
	}

	@Test
	void sheetEnableReachesOnlyThatClassAndToleratesASheetWithoutTab() {
		ConfigSheets.sheets.clear();
		ConfigSheets.sheetManager = null;
		SheetTrackingPico pico = new SheetTrackingPico();
		ConfigSheets.sheets.add(pico);
		ConfigSheets.sheets.add(new SheetTrackingBalora());
		// no manager yet (Config not built): nothing happens
		ConfigSheets.setSheetEnable(SheetTrackingPico.class, false);

		List<ConfigSheet> told = new ArrayList<ConfigSheet>();
		ConfigSheets.sheetManager = (sheet, state) -> told.add(sheet);
		ConfigSheets.setSheetEnable(SheetTrackingPico.class, false);
		assertEquals(List.of(pico), told);
		ConfigSheets.setSheetEnable(SheetGeofence.class, true);
		assertEquals(1, told.size());

		// Config's manager throws for a sheet that has no tab for the module
		ConfigSheets.sheetManager = (sheet, state) -> {
			throw new IndexOutOfBoundsException("-1");
		};
		ConfigSheets.setSheetEnable(SheetTrackingPico.class, true);
		ConfigSheets.sheetManager = null;
		ConfigSheets.sheets.clear();
	}

	@Test
	void comboTranslationKeepsOrderSelectionAndUntranslatedItems() {
		ResourceBundle b = new ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] { { "P.Normal", "Normal mode" }, { "P.Off", "Switched off" } };
			}
		};
		JComboBox<String> cb = new JComboBox<String>(new String[] { "Normal", "Stealth", "Off" });
		cb.setSelectedIndex(2);
		ConfigTools.translateCombo(b, "P.", cb);
		assertEquals("Normal mode", cb.getItemAt(0));
		assertEquals("Stealth", cb.getItemAt(1));
		assertEquals("Switched off", cb.getItemAt(2));
		assertEquals(2, cb.getSelectedIndex());
	}

	@Test
	void rawSheetKeepsKeysEarlierSheetsWroteAndSkipsEmptyKeys() {
		SheetTrackingPico sheet = new SheetTrackingPico();
		ConfigDictionnary current = new ConfigDictionnary();
		current.setString("Pico.Period", "60");
		current.setString("Name", "Old");
		sheet.parseConfig(current, new ConfigDictionnary(), new ConfigDictionnary());
		assertEquals("Name", sheet.model.getValueAt(0, 0));
		sheet.model.addRow(new Object[] { " ", "ignored" });
		sheet.model.addRow(new Object[] { "Pico.Led", "1" });

		ConfigDictionnary out = new ConfigDictionnary();
		out.setString("Name", "From the info sheet");
		sheet.extractConfig(out);
		assertEquals("From the info sheet", out.get("Name"));
		assertEquals("60", out.get("Pico.Period"));
		assertEquals("1", out.get("Pico.Led"));
		assertEquals(3, out.size());
	}

	@Test
	void deviceSheetsApplyToTheirTypeOnly() {
		assertTrue(new SheetTrackingPico().isApplicable(module("sa.info.type", "PicoBal"), false));
		assertFalse(new SheetTrackingPico().isApplicable(module("sa.info.type", "Balise"), true));
		assertTrue(new SheetTrackingBalora().isApplicable(module("sa.info.type", "BaLoRa"), false));
		assertFalse(new SheetTrackingBalora().isApplicable(module("sa.info.type", "Balora2"), false));
	}

	@Test
	void infoSheetWritesTheTrimmedNameAndNoneWhenEmpty() {
		SheetInfo info = new SheetInfo();
		ConfigDictionnary meta = new ConfigDictionnary();
		meta.setString("Module.Name", "Van 1");
		meta.setString("sa.subscription.webEnd", "0");
		info.parseConfig(new ConfigDictionnary(), meta, new ConfigDictionnary());
		JTextField name = (JTextField) ((java.awt.Container) ((javax.swing.JScrollPane) info.getComponent(0)).getViewport().getView()).getComponent(1);
		assertEquals("Van 1", name.getText());
		name.setText("  Van One ");
		ConfigDictionnary out = new ConfigDictionnary();
		info.extractConfig(out);
		assertEquals("Van One", out.get("Name"));
		name.setText(" ");
		out.clear();
		info.extractConfig(out);
		assertFalse(out.containsKey("Name"));
	}
}
