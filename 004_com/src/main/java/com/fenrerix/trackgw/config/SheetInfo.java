package com.fenrerix.trackgw.config;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.TModule;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * First configuration tab: what the module is (name, serial, group, type, versions, subscription
 * ends, last frame). It shows for every module and owns the configuration key "Name", which is
 * what renames the module once the configuration is posted.
 */
public class SheetInfo extends JPanel implements ConfigSheet {
	private static final long serialVersionUID = 1L;

	static final String[] VERSIONS = { "firmware", "javalib", "boot", "pcb", "gsm", "gps", "ble", "lora" };
	static final String[] SUBSCRIPTIONS = { "maintenanceEnd", "agpsEnd", "webEnd", "fullEnd", "betaEnd", "loraEnd" };

	private ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	private Icon sheetIcon;
	private JTextField name = new JTextField(20);
	private JLabel[] values = new JLabel[4 + VERSIONS.length + SUBSCRIPTIONS.length];
	private JPanel panel1 = new JPanel(new GridBagLayout());

	public SheetInfo() {
		super(new BorderLayout());
		sheetIcon = ImageLoader.createImageIcon("conf.png");
		addRow(0, bundle.getString("SheetInfo.Name"), name);
		String[] labels = { "SheetInfo.SN", "SheetInfo.Group", "SheetInfo.Type", "SheetInfo.LastFrame" };
		int row = 1;
		for (int i = 0; i < values.length; i++) {
			String label;
			if (i < labels.length)
				label = bundle.getString(labels[i]);
			else if (i < labels.length + VERSIONS.length)
				label = bundle.getString("SheetInfo.Version") + " " + VERSIONS[i - labels.length];
			else
				label = bundle.getString("SheetInfo.Subscription") + " " + SUBSCRIPTIONS[i - labels.length - VERSIONS.length];
			values[i] = new JLabel();
			addRow(row++, label, values[i]);
		}
		// An empty last row takes the spare height and keeps the rows at the top.
		panel1.add(new JPanel(), new GridBagConstraints(0, row, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(new JScrollPane(panel1), BorderLayout.CENTER);
	}

	private void addRow(int row, String label, JComponent c) {
		panel1.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 10), 0, 0));
		panel1.add(c, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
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
		return bundle.getString("SheetInfo.Title");
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public JPanel getPanel() {
		return this;
	}

	/** Always shown: Config selects this tab for every module. */
	@Override
	public boolean isAllowed(ConfigDictionnary meta) {
		return true;
	}

	@Override
	public boolean isApplicable(TModule tModule, boolean advanced) {
		return true;
	}

	@Override
	public void parseConfig(ConfigDictionnary config, ConfigDictionnary meta, ConfigDictionnary state) {
		name.setText(meta.getString("Module.Name"));
		values[0].setText(meta.getString("Module.SN"));
		values[1].setText(meta.getString("Group.Name"));
		values[2].setText(meta.getString("sa.info.type"));
		values[3].setText(state.getString("SysTime"));
		for (int i = 0; i < VERSIONS.length; i++)
			values[4 + i].setText(meta.getString("sa.version." + VERSIONS[i]));
		for (int i = 0; i < SUBSCRIPTIONS.length; i++) {
			Date d = meta.getDate("sa.subscription." + SUBSCRIPTIONS[i]);
			values[4 + VERSIONS.length + i].setText(d == null ? "" : Utilities.formatDate(d));
		}
	}

	/** An empty name is left out, so the module keeps its name. */
	@Override
	public void extractConfig(ConfigDictionnary config) {
		config.setNEString("Name", name.getText().trim());
	}

	@Override
	public boolean validate(boolean printChk, TModule item) {
		return true;
	}
}
