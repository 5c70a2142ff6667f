package com.fenrerix.trackgw.config;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.TrackGW;

import java.awt.BorderLayout;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Base of the device sheets that have no dedicated form: the module's configuration keys as
 * editable key/value rows, with rows to add and remove. Submitting writes each row whose key no
 * earlier sheet has written, so the keys edited on the other sheets are kept.
 */
public abstract class SheetRawConfig extends JPanel implements ConfigSheet {
	private static final long serialVersionUID = 1L;

	protected ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	protected Icon sheetIcon;
	protected String title;
	protected DefaultTableModel model = new DefaultTableModel(new Object[] { "Key", "Value" }, 0);
	protected JTable table = new JTable(model);

	protected SheetRawConfig(String titleKey, String icon) {
		super(new BorderLayout());
		title = bundle.getString(titleKey);
		sheetIcon = ImageLoader.createImageIcon(icon);
		JButton add = new JButton(bundle.getString("SheetRawConfig.Add"));
		add.addActionListener(e -> model.addRow(new Object[] { "", "" }));
		JButton remove = new JButton(bundle.getString("SheetRawConfig.Remove"));
		remove.addActionListener(e -> {
			stopEditing();
			int[] rows = table.getSelectedRows();
			for (int i = rows.length - 1; i >= 0; i--)
				model.removeRow(rows[i]);
		});
		JPanel buttons = new JPanel();
		buttons.add(add);
		buttons.add(remove);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	private void stopEditing() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
	}

	@Override
	public Icon getIcon() {
		return sheetIcon;
	}

	@Override
	public Icon getDisabledIcon() {
		return null;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public JPanel getPanel() {
		return this;
	}

	@Override
	public boolean isAllowed(ConfigDictionnary meta) {
		return TrackGW.check("Cm");
	}

	/** Rows in key order. */
	@Override
	public void parseConfig(ConfigDictionnary config, ConfigDictionnary meta, ConfigDictionnary state) {
		stopEditing();
		model.setRowCount(0);
		for (String key : new TreeSet<String>(config.keySet()))
			model.addRow(new Object[] { key, config.get(key) });
	}

	@Override
	public void extractConfig(ConfigDictionnary config) {
		stopEditing();
		for (int i = 0; i < model.getRowCount(); i++) {
			String key = String.valueOf(model.getValueAt(i, 0)).trim();
			if (key.length() > 0 && !config.containsKey(key))
				config.setString(key, String.valueOf(model.getValueAt(i, 1)));
		}
	}

	@Override
	public boolean validate(boolean printChk, TModule item) {
		return true;
	}
}
