package com.fenrerix.trackgw.simcard;

import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.TCredit;
import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.TrackGW;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that edits a credit account: its name and its total, in euro cents. OK stores the
 * account on the server and sets modified; Cancel leaves it untouched.
 */
public class CreditSettings extends JDialog {
	private static final long serialVersionUID = 1L;

	public boolean modified = false;

	private TCredit credit;
	private JTextField name = new JTextField(20);
	private JTextField totalUnits = new JTextField(10);

	public CreditSettings(Frame owner) {
		super(owner);
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		setTitle(bundle.getString("CreditSettings.Title"));
		JPanel contentPanel = new JPanel(new GridBagLayout());
		contentPanel.setBorder(new EmptyBorder(12, 12, 12, 12));
		contentPanel.add(new JLabel(bundle.getString("CreditSettings.Name")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		contentPanel.add(name, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
		contentPanel.add(new JLabel(bundle.getString("CreditSettings.TotalUnits")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		contentPanel.add(totalUnits, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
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

	public void setItem(TCredit c) {
		credit = c;
		name.setText(c.name);
		totalUnits.setText(String.valueOf(c.totalUnits));
	}

	private void okButtonActionPerformed() {
		String oldName = credit.name;
		int oldTotal = credit.totalUnits;
		credit.name = name.getText();
		// Text that does not parse keeps the previous total.
		credit.totalUnits = Utilities.parseInt(totalUnits.getText().trim(), credit.totalUnits);
		// A refused or failed store shows why, keeps the account as it was and the dialog open.
		try {
			if (TrackGW.Request.Service.updateItem(credit)) {
				modified = true;
				setVisible(false);
				return;
			}
			TrackGW.Action.Error("Failure", "Operation cannot be completed");
		} catch (Exception e) {
			TrackGW.Action.Warning("SIM", e.getMessage());
		}
		credit.name = oldName;
		credit.totalUnits = oldTotal;
	}
}
