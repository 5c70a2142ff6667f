package com.fenrerix.trackgw;

import com.fenrerix.common.ConfigDictionnary;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Pane under the tree: the server status, a busy indicator while requests run, and the buttons
 * that send the tree and session commands (search, uncheck, console, logout) to the listener.
 * Status changes are also sent to the listener as "serverUp" and "serverDown".
 */
public class ArboControlPane extends JPanel {
	private static final long serialVersionUID = 1L;

	private ActionListener listener;
	private JLabel status = new JLabel();
	private JProgressBar busy = new JProgressBar();
	/** Requests running, counted from any thread; only the event thread touches the widgets. */
	private int running = 0;
	private ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

	public ArboControlPane(ActionListener listener) {
		super(new BorderLayout());
		this.listener = listener;
		// two buttons a row: the four fit the tree pane's width
		JPanel buttons = new JPanel(new GridLayout(0, 2, 2, 2));
		for (String command : new String[] { "search", "uncheck", "console", "logout" }) {
			JButton b = new JButton(bundle.getString("ArboControlPane." + command));
			b.setActionCommand(command);
			b.addActionListener(listener);
			buttons.add(b);
		}
		busy.setIndeterminate(true);
		busy.setVisible(false);
		JPanel state = new JPanel(new BorderLayout(4, 0));
		state.add(status, BorderLayout.CENTER);
		state.add(busy, BorderLayout.EAST);
		add(buttons, BorderLayout.NORTH);
		add(state, BorderLayout.SOUTH);
	}

	/**
	 * Shows the status and tells the listener later on the event thread, once the caller (the
	 * login or a reconnect) has finished setting up the request.
	 */
	public void setServerStatus(final boolean up) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				status.setText(bundle.getString(up ? "ArboControlPane.serverUp" : "ArboControlPane.serverDown"));
				listener.actionPerformed(new ActionEvent(ArboControlPane.this, ActionEvent.ACTION_PERFORMED,
						up ? "serverUp" : "serverDown"));
			}
		});
	}

	/**
	 * Puts the server's address and version and the session's entries in the status tooltip.
	 */
	public void serverInfoUpdated(ConfigDictionnary server, ConfigDictionnary session) {
		final StringBuilder sb = new StringBuilder("<html>");
		sb.append(server.getString("publicIp", "")).append(' ').append(server.getString("version", ""));
		for (String key : session.keySet())
			sb.append("<br>").append(key).append(": ").append(session.get(key));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				status.setToolTipText(sb.toString());
			}
		});
	}

	public void startServerRequest() {
		update(1);
	}

	public void endServerRequest() {
		update(-1);
	}

	private synchronized void update(int delta) {
		running += delta;
		final boolean show = running > 0;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				busy.setVisible(show);
			}
		});
	}
}
