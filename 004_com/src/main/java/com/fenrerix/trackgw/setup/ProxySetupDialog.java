package com.fenrerix.trackgw.setup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Edits the proxy preferences that SetupProxy.LocalProxySearchStartegy reads (proxyType 0 none,
 * 1 proxy, 2 PAC script; proxyAddress), then applies them at once.
 */
public class ProxySetupDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private Preferences prefs = Preferences.userNodeForPackage(SetupProxy.class);
	JRadioButton[] types = new JRadioButton[3];
	JTextField address = new JTextField(30);

	public ProxySetupDialog(JFrame owner) {
		super(owner, true);
		ResourceBundle b = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		setTitle(b.getString("ProxySetupDialog.title"));
		JPanel choices = new JPanel(new GridLayout(0, 1));
		ButtonGroup group = new ButtonGroup();
		int type = prefs.getInt("proxyType", 0);
		for (int i = 0; i < types.length; i++) {
			types[i] = new JRadioButton(b.getString("ProxySetupDialog.type" + i), i == type);
			group.add(types[i]);
			choices.add(types[i]);
		}
		address.setText(prefs.get("proxyAddress", ""));
		choices.add(address);
		JButton ok = new JButton(b.getString("ProxySetupDialog.ok"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
				dispose();
			}
		});
		JButton cancel = new JButton(b.getString("ProxySetupDialog.cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(choices, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	void save() {
		for (int i = 0; i < types.length; i++)
			if (types[i].isSelected())
				prefs.putInt("proxyType", i);
		prefs.put("proxyAddress", address.getText().trim());
		SetupProxy.setupProxy(new Properties());
	}
}
