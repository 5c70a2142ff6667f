package com.fenrerix.trackgw.servicemgt;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.common.beans.JDatePicker;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Subscription end dates of the selected item (sa.subscription.*End, epoch milliseconds): shown,
 * edited and saved as item attributes.
 */
public class MaintenancePanel extends JPanel implements PanelModule {

	private static final long serialVersionUID = 1L;

	static final String[] ENDS = { "maintenanceEnd", "agpsEnd", "webEnd", "fullEnd", "betaEnd", "loraEnd" };

	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

	private JDatePicker[] dates = new JDatePicker[ENDS.length];
	private JLabel itemName = new JLabel();
	private JButton save = new JButton();

	ArboNode node;

	public MaintenancePanel() {
		super(new BorderLayout());
		JPanel form = new JPanel(new GridBagLayout());
		form.add(itemName, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		for (int i = 0; i < ENDS.length; i++) {
			dates[i] = new JDatePicker();
			form.add(new JLabel(bundle.getString("MaintenancePanel." + ENDS[i])), new GridBagConstraints(0, i + 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
			form.add(dates[i], new GridBagConstraints(1, i + 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		}
		save.setText(bundle.getString("MaintenancePanel.Save"));
		save.addActionListener(e -> saveActionPerformed());
		form.add(save, new GridBagConstraints(1, ENDS.length + 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		add(form, BorderLayout.NORTH);
		refresh();
	}

	void refresh() {
		save.setEnabled(node != null && node.item != null);
		itemName.setText(node == null || node.item == null ? "" : node.name);
		for (int i = 0; i < ENDS.length; i++) {
			long ms = 0;
			if (node != null && node.item != null && node.item.attributes != null)
				ms = Utilities.parseLong(node.item.attributes.get("sa.subscription." + ENDS[i]), 0L);
			dates[i].setDate(ms == 0 ? null : new Date(ms));
		}
	}

	/**
	 * Sends the dates that are set, and 0 for a cleared date the item had; the item's own
	 * attributes are updated alike.
	 */
	void saveActionPerformed() {
		if (node == null || node.item == null)
			return;
		if (node.item.attributes == null)
			node.item.attributes = new HashMap<String, String>();
		Map<String, String> pairs = new HashMap<String, String>();
		for (int i = 0; i < ENDS.length; i++) {
			String key = "sa.subscription." + ENDS[i];
			Date d = dates[i].getDate();
			if (d != null)
				pairs.put(key, String.valueOf(d.getTime()));
			else if (node.item.attributes.containsKey(key))
				pairs.put(key, "0");
		}
		TrackGW.Request.Service.updateItemAttributes(node.id, pairs);
		node.item.attributes.putAll(pairs);
	}

	@Override
	public Icon getIcon() {
		return ImageLoader.createImageIcon("conf.png");
	}

	@Override
	public String getTitle() {
		return bundle.getString("MaintenancePanel.Title");
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public double getViewRatio() {
		return 0;
	}

	@Override
	public boolean isTableBased() {
		return false;
	}

	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public void checkNode(ArboNode node) {
	}

	@Override
	public void uncheckNode(ArboNode node) {
	}

	@Override
	public void selectNode(ArboNode node) {
		this.node = node;
		refresh();
	}

	@Override
	public void updateNode(ArboNode node) {
		if (this.node == node)
			refresh();
	}

	@Override
	public void tableSelect(ModuleInfo module, RowInfo row) {
	}

	@Override
	public boolean activeOnly() {
		return true;
	}

	@Override
	public void overrideTableFields(Vector<String> menuTableFields, Vector<ModuleInfo> moduleList, boolean nameAlias, boolean pmeBalise) {
	}

	@Override
	public void selectPanel(PanelModule panel) {
	}
}
