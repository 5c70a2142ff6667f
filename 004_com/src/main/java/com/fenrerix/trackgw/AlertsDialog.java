package com.fenrerix.trackgw;

import com.fenrerix.neotrack.dto.TServiceAlert;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the service alerts the server reports at login: text, severity, category and item.
 */
public class AlertsDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	private DefaultTableModel model;

	public AlertsDialog(JFrame owner) {
		super(owner, true);
		setTitle(bundle.getString("AlertsDialog.title"));
		model = new DefaultTableModel(new Object[] { bundle.getString("AlertsDialog.alert"),
				bundle.getString("AlertsDialog.severity"), bundle.getString("AlertsDialog.category"),
				bundle.getString("AlertsDialog.item") }, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		JButton ok = new JButton(bundle.getString("AlertsDialog.close"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(ok);
		getContentPane().add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setSize(600, 300);
		setLocationRelativeTo(owner);
	}

	public void setAlerts(List<TServiceAlert> alerts) {
		model.setRowCount(0);
		for (TServiceAlert a : alerts) {
			model.addRow(new Object[] { a.alert, bundle.getString("AlertsDialog.severity." + a.severity),
					bundle.getString("AlertsDialog.category." + a.category), a.item == null ? "" : a.item.name });
		}
	}
}
