package com.fenrerix.trackgw.setup;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for the proxy's user and password. After the modal dialog returns, user is null when it
 * was cancelled.
 */
public class AuthProxy extends JDialog {
	private static final long serialVersionUID = 1L;

	public String user = null;
	public char[] pass = null;

	private JLabel prompt = new JLabel();
	JTextField fUser = new JTextField(20);
	JPasswordField fPass = new JPasswordField(20);

	public AuthProxy(JFrame owner) {
		super(owner, true);
		ResourceBundle b = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		setTitle(b.getString("AuthProxy.title"));
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel(b.getString("AuthProxy.user")));
		fields.add(fUser);
		fields.add(new JLabel(b.getString("AuthProxy.password")));
		fields.add(fPass);
		JButton ok = new JButton(b.getString("AuthProxy.ok"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				user = fUser.getText();
				pass = fPass.getPassword();
				dispose();
			}
		});
		JButton cancel = new JButton(b.getString("AuthProxy.cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(prompt, BorderLayout.NORTH);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}

	public void setPrompt(String text) {
		prompt.setText(text);
		pack();
	}
}
