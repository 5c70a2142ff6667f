package com.fenrerix.trackgw.simcard;

import com.fenrerix.common.Utilities;
import com.fenrerix.common.beans.JDatePicker;
import com.fenrerix.neotrack.dto.TCreditUsage;
import com.fenrerix.trackgw.MyLAF;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that edits one credit usage line in place: time, operation, unit cost, volume,
 * notes and the EXTRA, REGU and REFUND flags. The service has no call that stores a usage line,
 * so the line is only changed in memory.
 */
public class CreditLineEditor extends JDialog {
	private static final long serialVersionUID = 1L;

	private TCreditUsage usage;
	private ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	private JPanel contentPanel = new JPanel(new GridBagLayout());
	private JDatePicker time = new JDatePicker();
	private JComboBox<String> operation = new JComboBox<String>();
	private JTextField unitCost = new JTextField(10);
	private JTextField volume = new JTextField(10);
	private JTextField notes = new JTextField(25);
	private JCheckBox extra = new JCheckBox("EXTRA");
	private JCheckBox regu = new JCheckBox("REGU");
	private JCheckBox refund = new JCheckBox("REFUND");

	public CreditLineEditor(Frame owner, TCreditUsage u) {
		super(owner);
		usage = u;
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		setTitle(bundle.getString("CreditLineEditor.Title"));
		contentPanel.setBorder(new EmptyBorder(12, 12, 12, 12));
		// Operation labels as the bill table shows them, indexed by operation code.
		for (int i = 0; i < TCreditUsage.OP_COUNT; i++)
			operation.addItem(bundle.containsKey("BillTable.Op." + i) ? bundle.getString("BillTable.Op." + i) : String.valueOf(i));
		JPanel flags = new JPanel();
		flags.add(extra);
		flags.add(regu);
		flags.add(refund);
		addRow(0, "CreditLineEditor.Time", time);
		addRow(1, "CreditLineEditor.Operation", operation);
		addRow(2, "CreditLineEditor.UnitCost", unitCost);
		addRow(3, "CreditLineEditor.Volume", volume);
		addRow(4, "CreditLineEditor.Notes", notes);
		addRow(5, "CreditLineEditor.Flags", flags);

		time.setDate(u.time);
		if (u.operation >= 0 && u.operation < TCreditUsage.OP_COUNT)
			operation.setSelectedIndex(u.operation);
		unitCost.setText(String.valueOf(u.unitCost));
		volume.setText(String.valueOf(u.volume));
		notes.setText(u.notes);
		extra.setSelected((u.flags & TCreditUsage.FLAG_EXTRA) != 0);
		regu.setSelected((u.flags & TCreditUsage.FLAG_REGU) != 0);
		refund.setSelected((u.flags & TCreditUsage.FLAG_REFUND) != 0);

		JPanel buttonBar = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> okButtonActionPerformed());
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> setVisible(false));
		buttonBar.add(okButton);
		buttonBar.add(cancelButton);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
		MyLAF.updateSize(this);
	}

	private void addRow(int row, String key, JComponent c) {
		contentPanel.add(new JLabel(bundle.getString(key)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		contentPanel.add(c, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
	}

	private void okButtonActionPerformed() {
		usage.time = time.getDate();
		usage.operation = operation.getSelectedIndex();
		// Text that does not parse keeps the previous value.
		usage.unitCost = Utilities.parseInt(unitCost.getText().trim(), usage.unitCost);
		usage.volume = Utilities.parseInt(volume.getText().trim(), usage.volume);
		usage.notes = notes.getText();
		usage.flags = (extra.isSelected() ? TCreditUsage.FLAG_EXTRA : 0) | (regu.isSelected() ? TCreditUsage.FLAG_REGU : 0)
				| (refund.isSelected() ? TCreditUsage.FLAG_REFUND : 0);
		setVisible(false);
	}
}
