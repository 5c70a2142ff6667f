/*
 * Panel module showing one credit pack chosen in the tree. It shows a progress bar of used against
 * total units with the remaining amount, and a table of that pack's usage records through
 * BillTableModel. selectNode stores the node, refreshes the bar and reloads usage from
 * TrackGW.Request.Service; updateNode repeats this only for the same node id. When
 * TrackGW.check("Pm") passes, double-clicking a row opens CreditLineEditor and the edit button
 * opens CreditSettings, and both reload the panel afterwards.
 */
package com.fenrerix.trackgw.simcard;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.neotrack.dto.TCreditUsage;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.arbo.ArboNodeCredit;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * SimCard packs panel
 * 
 * 
 */
public class CreditPanel extends JPanel implements PanelModule {
	private static final long serialVersionUID = 1L;

	/**
	 * The selected pack node, or null when the selection is not a credit node; editing and
	 * reloading depend on it.
	 */
	ArboNodeCredit cnode;

	BillTableModel model;

	ResourceBundle bundle = ResourceBundle
			.getBundle("com.fenrerix.trackgw.lang.default");

	public CreditPanel() {
		// Must come first, since the table and button fields are created there and used just
		// below.
		initComponents();

		model = new BillTableModel(true);
		table.setModel(model);
		table.setDefaultRenderer(Object.class, new BillTableModel.ObjectRenderer());
		table.setDefaultRenderer(Date.class, new BillTableModel.DateRenderer());
		table.setDefaultRenderer(BillTableModel.Credit.class, new BillTableModel.CreditRenderer());

		// When the check fails, the edit button stays disabled and hidden, and no double-click
		// editor is attached.
		boolean user = !TrackGW.check("Pm");
		edit.setEnabled(!user);
		edit.setVisible(!user);
		if (!user)
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) {
					if (evt.getClickCount() == 2)
						editLine();
				}
			});
		// Sorting makes view rows differ from model rows, which is why editLine converts the
		// selected index.
		table.setAutoCreateRowSorter(true);
	}

	@Override
	public void checkNode(ArboNode node) {
		// not checked
	}
	
	public boolean activeOnly() {
		return true;
	}

	@Override
	public void uncheckNode(ArboNode node) {
		// not checked
	}

	@Override
	public void selectNode(ArboNode node) {

		if (node != null && node instanceof ArboNodeCredit) {
			cnode = (ArboNodeCredit) node;

			// With totalUnits 5000 and usedUnits 1200, the bar is 1200 of 5000 and shows "38.00"
			// with the currency sign.
			pgUsage.setMaximum(cnode.credit.totalUnits);
			pgUsage.setValue(cnode.credit.usedUnits);
			pgUsage.setString(String.format("%.2f \u20ac", 0.01 * (cnode.credit.totalUnits - cnode.credit.usedUnits)));
			pgUsage.setStringPainted(true);
		} else {
			// A null or non-credit node resets the bar to an empty 0 of 100 with no text.
			cnode = null;
			pgUsage.setMaximum(100);
			pgUsage.setValue(0);
			pgUsage.setStringPainted(false);
		}

		updateModel();
	}

	@Override
	public void updateNode(ArboNode node) {

		// Reached only when a pack is shown, and node must be non-null because its id is read;
		// other nodes are ignored.
		if (cnode != null && node.id.equals(cnode.id)) {
			selectNode(cnode);
		}
	}

	public void updateModel() {

		if (cnode != null) {
			// Fetches all usage records of the selected pack; the model sorts them and clears its
			// name caches.
			List<TCreditUsage> list = TrackGW.Request.Service
					.getCreditUsage(cnode.id, null);

			model.update(list);

		} else {
			// Clearing gives an empty table.
			model.update(null);
		}
	}

	@Override
	public Icon getIcon() {
		return ImageLoader.createImageIcon("Money.png");
	}

	@Override
	public String getTitle() {
		return bundle.getString("CreditPanel.Title");
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void overrideTableFields(Vector<String> arg0,
			Vector<ModuleInfo> arg1, boolean arg2, boolean arg3) {
	}

	@Override
	public int getViewType() {
		return 5;
	}

	public boolean isTableBased() {
		return false;
	}
	
	@Override
	public double getViewRatio() {
		return 0;
	}

	@Override
	public void tableSelect(ModuleInfo arg0, RowInfo arg1) {
		// not used
	}

	@Override
	public void selectPanel(PanelModule panel) {
		// not used
	}

	/**
	 * Does nothing without a selected row; otherwise it opens the line editor and reloads the pack
	 * after the editor returns.
	 */
	protected void editLine() {
		int row = table.getSelectedRow();
		if (row < 0)
			return;

		TCreditUsage usage = model.getRow(table.convertRowIndexToModel(row));
		if (usage != null) {
			CreditLineEditor pm = new CreditLineEditor((Frame) null, usage);
			pm.setVisible(true);
			// Reloads regardless of what was done in the editor, so the bar and table reflect any
			// change.
			selectNode(cnode);
		}
	}

	/**
	 * Ignored when no pack is selected; the panel reloads only when CreditSettings reports a
	 * modification.
	 */
	final void editActionPerformed(ActionEvent e) {
		if (cnode != null) {

			Frame frame = JOptionPane.getFrameForComponent(this);
			CreditSettings pm = new CreditSettings(frame);
			pm.setItem(cnode.credit);
			pm.setVisible(true);
			if (pm.modified)
				selectNode(cnode);
		}
	}

	/**
	 * GridBag layout with three columns: the progress bar column has the only horizontal weight,
	 * and the table row the only vertical weight, so both take up the extra space.
	 */
	private void initComponents() {
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default"); // NOI18N

		label1 = new JLabel();
		pgUsage = new JProgressBar();
		edit = new JButton();
		scrollPane1 = new JScrollPane();
		table = new JTable();

		// ======== this ========
		setLayout(new GridBagLayout());
		((GridBagLayout) getLayout()).columnWidths = new int[4];
		((GridBagLayout) getLayout()).rowHeights = new int[3];
		((GridBagLayout) getLayout()).columnWeights = new double[] { 0.0, 1.0,
				0.0, 1.0E-4 };
		((GridBagLayout) getLayout()).rowWeights = new double[] { 0.0, 1.0,
				1.0E-4 };

		// ---- label1 ----
		label1.setText(bundle.getString("CreditPanel.label1.text")); //NOI18N
		add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 5), 0, 0));
		add(pgUsage, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 5), 0, 0));

		// ---- edit ----
		edit.setIcon(new ImageIcon(getClass().getResource(
				"/com/fenrerix/trackgw/images/conf.png")));
		// Starts disabled; the constructor enables it once the check passes.
		edit.setEnabled(false);
		edit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editActionPerformed(e);
			}
		});
		add(edit, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 0), 0, 0));

		// ======== scrollPane1 ========
		scrollPane1.setViewportView(table);
		// The table spans all three columns in the second row.
		add(scrollPane1, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	private JLabel label1;
	private JProgressBar pgUsage;
	private JButton edit;
	private JScrollPane scrollPane1;
	private JTable table;
}
