/*
 * Shows a Field/Value/Decoded table for the selected tree node. Depending on the vtype fixed at
 * construction, it lists either the node item's attribute map or its module's current
 * configuration content. selectNode stores the node and rebuilds the table, and updateNode
 * rebuilds it only for that same node instance. Each rebuild sorts the keys and asks decodeField
 * for a readable form of each value, which only attribute fields with a 'D' or 'U' FieldInfo type
 * receive.
 */
package com.fenrerix.trackgw.servicemgt;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.TConfiguration;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.arbo.ArboNodeModule;
import com.fenrerix.trackgw.table.FieldInfo;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class PropertyPanel extends JPanel implements PanelModule {

	private static final long serialVersionUID = 1L;

	/**
	 * View type values taken by the constructor; they also end the title resource key, so
	 * ATTRIBUTES reads PropertyPanel.Title.0.
	 */
	public static final int ATTRIBUTES=0;

	public static final int CONFIG=1;

	private JTable table;

	private DefaultTableModel model;

	@Override
	public boolean activeOnly() {
		return true;
	}

	ResourceBundle bundle = ResourceBundle
			.getBundle("com.fenrerix.trackgw.lang.default");

	@Override
	public void checkNode(ArboNode node) {
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public Icon getIcon() {
		if (vtype == CONFIG)
			return ImageLoader.createImageIcon("conf.png");
		return ImageLoader.createImageIcon("table.png");
	}

	@Override
	public double getViewRatio() {
		return 0;
	}

	@Override
	public boolean isTableBased() {
		return false;
	}

	private int vtype;

	public PropertyPanel(int vtype) {
		super(new BorderLayout());
		this.vtype = vtype;
		model = new DefaultTableModel();
		table = new JTable(model);
		// refresh runs before the column is sized so the model already has its three columns.
		// Turning off automatic column creation afterwards keeps the Field width limit when later
		// refreshes call setDataVector.
		refresh();
		TableColumn pn = table.getColumnModel().getColumn(0);
		pn.setMaxWidth(100);
		table.setAutoCreateColumnsFromModel(false);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	@Override
	public void tableSelect(ModuleInfo moduleInfo, RowInfo rowInfo) {
	}

	@Override
	public String getTitle() {
		return bundle.getString("PropertyPanel.Title." + vtype);
	}

	@Override
	public int getViewType() {
		return 1;
	}

	ArboNode node;

	@Override
	public void selectNode(ArboNode node) {
		this.node = node;
		refresh();
	}

	@Override
	public void uncheckNode(ArboNode node) {
	}

	@Override
	public void updateNode(ArboNode node) {
		// Compared by reference, so an update for a distinct but equal node object leaves the
		// table as it is.
		if (this.node == node)
			refresh();
	}

	@SuppressWarnings("unchecked")
	void refresh() {
		Vector<Vector<String>> data = new Vector<Vector<String>>();
		Vector<String> head = new Vector<String>();
		head.add("Field");
		head.add("Value");
		head.add("Decoded");
		if (node != null) {
			Map<String, String> map = null;
			switch (vtype) {
			case ATTRIBUTES:
				map = node.item.attributes;
				break;

			case CONFIG:
				TItem module = node.item;
				if (module instanceof TModule) {
					System.out.println("getConfiguration:"
							+ ((TModule) module).currentConfigurationId);
					// The configuration comes from the node's activity rather than from the item;
					// when it is null the table keeps its headers but has no rows.
					TConfiguration config = ((ArboNodeModule) node).activity.config;
					if (config != null) {
						map = config.content;
					}
				}
				break;
			default:
				break;
			}
			if (map != null) {
				// Keys are copied and sorted so rows appear in String order whatever order the map
				// yields them in.
				ArrayList<String> lst = new ArrayList<String>();
				lst.addAll(map.keySet());
				Collections.sort(lst);
				for (String k : lst) {
					Vector<String> line = new Vector<String>();
					line.add(k);
					line.add(map.get(k));
					line.add(decodeField(k, map.get(k)));
					data.add(line);
				}
			}
		}
		model.setDataVector(data, head);
	}

	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");

	/**
	 * Fills the Decoded column: only in ATTRIBUTES mode is a FieldInfo looked up under "Attr."
	 * plus the key, and the first letter of its type picks the format; without one the type stays
	 * 'S' and an empty string is returned.
	 */
	private String decodeField(String k, String v) {
		String ret = "";
		char type = 'S';
		FieldInfo fieldInfo = null;
		switch (vtype) {
		case ATTRIBUTES:
			fieldInfo = FieldInfo.get("Attr." + k);
			break;

		default:
			break;
		}
		if (fieldInfo != null)
			type = fieldInfo.type.charAt(0);
		switch (type) {
		case 'D':
			// seconds counted from 2000-01-01 00:00 UTC
			ret = sdf.format(new java.util.Date(Utilities.parseLong(v, 0)
					* 1000l + 946684800000L));
			break;
		// Here the value is read as plain milliseconds since the Java epoch, so "60000" shows one
		// minute past it in the local time zone.
		case 'U':
			ret = sdf.format(new java.util.Date(Utilities.parseLong(v, 0)));
			break;
		}
		return ret;
	}

	@Override
	public void overrideTableFields(Vector<String> selectedFields,
			Vector<ModuleInfo> selectedModules, boolean clear,
			boolean forceColumns) {
	}

	@Override
	public void selectPanel(PanelModule module) {
	}
}
