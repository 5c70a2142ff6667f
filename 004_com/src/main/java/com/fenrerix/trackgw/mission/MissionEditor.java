package com.fenrerix.trackgw.mission;

import com.fenrerix.common.beans.JDatePicker;
import com.fenrerix.neotrack.dto.TMission;
import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.TrackGW;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal editor of a mission: name, reference, dates, closed flag and comments, with the archives
 * of an existing mission. OK fills the mission in and sets ok; a mission that already exists on
 * the server is saved at once, a new one is created by the caller.
 */
public class MissionEditor extends JDialog {
	private static final long serialVersionUID = 1L;

	public boolean ok = false;

	private TMission mission;
	private ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	private JPanel content = new JPanel(new GridBagLayout());
	private JTextField name = new JTextField(25);
	private JTextField reference = new JTextField(25);
	private JDatePicker missionStart = new JDatePicker();
	private JDatePicker missionEnd = new JDatePicker();
	private JCheckBox closed = new JCheckBox();
	private JTextArea comments = new JTextArea(4, 25);
	private JTable history = new JTable();
	private JScrollPane historyPane = new JScrollPane(history);

	public MissionEditor(Frame owner) {
		super(owner, true);
		setTitle(bundle.getString("MissionEditor.Title"));
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		content.setBorder(new EmptyBorder(12, 12, 12, 12));
		addRow(0, "MissionEditor.Name", name);
		addRow(1, "MissionEditor.Reference", reference);
		addRow(2, "MissionEditor.Start", missionStart);
		addRow(3, "MissionEditor.End", missionEnd);
		addRow(4, "MissionEditor.Closed", closed);
		addRow(5, "MissionEditor.Comments", new JScrollPane(comments));
		historyPane.setPreferredSize(new Dimension(400, 150));
		content.add(historyPane, new GridBagConstraints(0, 6, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> okButtonActionPerformed());
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> setVisible(false));
		JPanel buttonBar = new JPanel();
		buttonBar.add(okButton);
		buttonBar.add(cancelButton);
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);
		MyLAF.updateSize(this);
	}

	private void addRow(int row, String key, JComponent c) {
		content.add(new JLabel(bundle.getString(key)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		content.add(c, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
	}

	public void setMission(TMission m) {
		mission = m;
		name.setText(m.name);
		reference.setText(m.reference);
		missionStart.setDate(m.missionStart);
		missionEnd.setDate(m.missionEnd);
		closed.setSelected(m.closed);
		comments.setText(m.attributes == null ? "" : m.attributes.get("ua.comments"));
		// Only a mission stored on the server has archives.
		historyPane.setVisible(m.id != null);
		if (m.id != null)
			history.setModel(new MissionHistoryTableModel(m));
		pack();
		setLocationRelativeTo(getOwner());
	}

	private void okButtonActionPerformed() {
		mission.name = name.getText();
		mission.reference = reference.getText();
		mission.missionStart = missionStart.getDate();
		mission.missionEnd = missionEnd.getDate();
		mission.closed = closed.isSelected();
		if (mission.attributes == null)
			mission.attributes = new HashMap<String, String>();
		mission.attributes.put("ua.comments", comments.getText());
		if (mission.id != null) {
			TrackGW.Request.Service.updateItem(mission);
			Map<String, String> pairs = new HashMap<String, String>();
			pairs.put("ua.comments", comments.getText());
			TrackGW.Request.Service.updateItemAttributes(mission.id, pairs);
		}
		ok = true;
		setVisible(false);
	}
}
