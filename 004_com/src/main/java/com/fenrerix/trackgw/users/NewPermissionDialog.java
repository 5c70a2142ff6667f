package com.fenrerix.trackgw.users;

import com.fenrerix.trackgw.MyLAF;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog asking for the name, description and number of a new permission level. A number
 * already used by the group, or outside 0..255, is refused. OK sets ok and the public fields.
 */
public class NewPermissionDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public boolean ok = false;
	public String name;
	public String desc;
	public int level;

	private Vector<Integer> currentLevels = new Vector<Integer>();
	private ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	private JTextField tfName = new JTextField(20);
	private JTextField tfDesc = new JTextField(20);
	private JSpinner spLevel = new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
	private JLabel error = new JLabel(" ");
	private JButton okButton = new JButton("OK");

	public NewPermissionDialog(Frame owner) {
		super(owner, true);
		setTitle(bundle.getString("NewPermissionDialog.Title"));
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		JPanel content = new JPanel(new GridBagLayout());
		content.setBorder(new EmptyBorder(12, 12, 12, 12));
		addRow(content, 0, "NewPermissionDialog.Name", tfName);
		addRow(content, 1, "NewPermissionDialog.Description", tfDesc);
		addRow(content, 2, "NewPermissionDialog.Level", spLevel);
		content.add(error, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		okButton.addActionListener(e -> okButtonActionPerformed());
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> setVisible(false));
		JPanel buttonBar = new JPanel();
		buttonBar.add(okButton);
		buttonBar.add(cancelButton);
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
		MyLAF.updateSize(this);
	}

	private void addRow(JPanel p, int row, String key, JComponent c) {
		p.add(new JLabel(bundle.getString(key)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		p.add(c, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
	}

	/** The levels the group already has; the first free number above them is offered. */
	public void setCurrentLevels(Vector<Integer> levels) {
		currentLevels = levels;
		int free = 1;
		while (levels.contains(free) && free < 255)
			free++;
		spLevel.setValue(free);
	}

	private void okButtonActionPerformed() {
		int l = (Integer) spLevel.getValue();
		if (tfName.getText().trim().length() == 0) {
			error.setText(bundle.getString("NewPermissionDialog.NoName"));
			return;
		}
		if (l < 0 || l > 255 || currentLevels.contains(l)) {
			error.setText(bundle.getString("NewPermissionDialog.LevelUsed"));
			return;
		}
		name = tfName.getText().trim();
		desc = tfDesc.getText();
		level = l;
		ok = true;
		setVisible(false);
	}
}
