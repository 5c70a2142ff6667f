package com.fenrerix.trackgw.config;

import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ConfigTools {

	/**
	 * Replaces each item of the combo by its translation prefix+item when the bundle has one. The
	 * order is kept, since the sheets store the selected index.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void translateCombo(ResourceBundle bundle, String prefix, JComboBox cb) {
		int sel = cb.getSelectedIndex();
		Object[] items = new Object[cb.getItemCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = cb.getItemAt(i);
			if (bundle.containsKey(prefix + items[i]))
				items[i] = bundle.getString(prefix + items[i]);
		}
		cb.setModel(new DefaultComboBoxModel(items));
		cb.setSelectedIndex(sel);
	}
}
