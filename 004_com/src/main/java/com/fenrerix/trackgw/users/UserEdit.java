/*
 * A scrollable Swing panel that edits the user or group chosen in the tree and sends the changes
 * to the server. selectNode decides the mode from the node. For a user, it fills the form from the
 * node and from server calls, and Update writes the form back into the same node object before
 * pushing it through Arbo.updateNode. For a group in advanced mode, groupPerms holds the group's
 * permission levels sorted by level number. New and Delete change that list only in memory, and
 * the group Update button sends the table's levels. The passwordChanged flag is shared by
 * selectNode, the document listeners and both checkPassword methods.
 */
package com.fenrerix.trackgw.users;

import com.fenrerix.common.CrashReporter;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.PermissionsInfo;
import com.fenrerix.neotrack.dto.TGroup;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TUser;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.arbo.ArboNodeUser;
import com.fenrerix.trackgw.map.MapDescriptor;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

public class UserEdit extends JScrollPane implements PanelModule, DocumentListener, ListSelectionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Node being edited. When null, Update returns at once, and selectNode disables Delete and
	 * Unblock.
	 */
	private ArboNodeUser user = null;
	/**
	 * Lazily built shared panel. deleteInstance clears it so the next getInstance call builds a
	 * fresh one.
	 */
	private static UserEdit instance;

	private String[] desc = new String[] { "Super", "Administrator", "Manager", "Operator", "User", "Viewer" };

	/**
	 * Parallel to slanguages: combo index i is stored as slanguages[i]. For example, picking
	 * "English" (index 2) stores "en", and "Auto" stores the empty string.
	 */
	private String[] languages = new String[] { "Auto", "Français", "English", "Português", "Español", "Deutsch" };

	private String[] slanguages = new String[] { "", "fr", "en", "pt", "es", "de" };

	/**
	 * First entry of the map combo, with type char 0. selectNode falls back to it when no map type
	 * matches user.usermap.
	 */
	MapDescriptor defaultMap = new MapDescriptor((char) 0, null, null, "-");

	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

	public UserEdit() {
		initComponents();
		// The table is not inside its own scroll pane, so its header is added above it by hand.
		pTablePerms.add(permTable.getTableHeader(), BorderLayout.NORTH);
		permTable.getSelectionModel().addListSelectionListener(this);
		// Each password edit runs passChanged and then recolours the field through checkPassword.
		fdPassword.getDocument().addDocumentListener(this);

		// The map combo lists defaultMap first, then every type from TrackGW.Action.getMapTypes.
		Vector<MapDescriptor> v = new Vector<MapDescriptor>();
		v.add(defaultMap);
		for (MapDescriptor i : TrackGW.Action.getMapTypes())
			v.add(i);
		DefaultComboBoxModel d = new DefaultComboBoxModel(v);
		cbMap.setModel(d);

		DefaultComboBoxModel e = new DefaultComboBoxModel(languages);
		cbLanguage.setModel(e);

		jcbDeletion.setSelected(true);

		// The same "As" flag that shows the IP restriction controls also lets Update skip the
		// length and strength checks.
		boolean tgw = TrackGW.check("As");
		jcbIp.setVisible(tgw);
		fromip.setVisible(tgw);
	}

	@Override
	public boolean activeOnly() {
		return true;
	}

	/**
	 * If construction throws, the crash is reported and null is returned. instance stays null, so
	 * the next call tries again.
	 */
	public static UserEdit getInstance() {
		if (instance == null)
			try {
				instance = new UserEdit();
			} catch (Exception e) {
				CrashReporter.reportCrash(e);
				return null;
			}
		return instance;
	}

	public static void deleteInstance() {
		instance = null;
	}

	final void btnUpdateActionPerformed(ActionEvent e) {
		if (user == null)
			return;
		// Without "As", the name and password must each have at least 6 characters, and the
		// password must score at least medium (2). A masked stored password passes, because
		// checkPassword returns 4 while passwordChanged is false.
		boolean allowShort = TrackGW.check("As");
		if (!allowShort) {
			if (fdName.getText().length() < 6) {
				String s = bundle.getString("UserEdit.logShortAlert");
				TrackGW.Action.Alert("GeoPisteur", s);
				return;
			}
		}

		if (!allowShort) {
			if (fdPassword.getText().length() < 6 || checkPassword(fdPassword.getText()) < 2) {
				String s = bundle.getString("UserEdit.passAlert");
				TrackGW.Action.Alert("GeoPisteur", s);
				return;
			}
		}

		// While passwordChanged is false, the field holds only the mask, so the stored password is
		// left as it was.
		if (passwordChanged)
			user.password = fdPassword.getText();
		user.passcode = null;
		user.mail = fdMail.getText();
		// The map is stored as the string form of the descriptor's type char.
		user.usermap = String.valueOf(((MapDescriptor) cbMap.getSelectedItem()).type);
		user.userlang = slanguages[cbLanguage.getSelectedIndex()];

		user.level = permTable.getSelectedLevel();
		user.noDel = jcbDeletion.isSelected();
		user.noSupport = jcbSupport.isSelected();
		user.noExport = jcbNoExport.isSelected();
		// A new PermissionsInfo is built rather than editing inf, so replacing perms with the
		// custom string leaves the table's level entry unchanged.
		PermissionsInfo inf = permTable.getLevels().get(user.level);
		PermissionsInfo perm = new PermissionsInfo();
		perm.description = inf.description;
		perm.name = inf.name;
		perm.groupId = inf.groupId;
		perm.hidden = inf.hidden;
		perm.level = inf.level;
		perm.perms = inf.perms;
		// A non-null custom permission string from the table overrides the level's default perms.
		String s = permTable.getCustomPerms();
		if (s != null)
			perm.perms = s;
		// getByName accepts a literal address or a host name and stores the numeric form. On
		// failure it warns and returns before anything is sent, although the fields assigned above
		// remain set on the node object.
		if (jcbIp.isSelected()) {
			try {
				InetAddress a = InetAddress.getByName(fromip.getText());
				user.fromip = a.getHostAddress();
			} catch (UnknownHostException e1) {
				JOptionPane.showMessageDialog(this, "Invalid IP address", "ip error", JOptionPane.WARNING_MESSAGE);
				return;
			}
		} else {
			user.fromip = "";
		}

		// The new name is applied only for updateNode and restored if that returns false.
		// Attributes and permissions are sent only on success, but the modification alert below is
		// shown in both cases.
		String old = user.name;
		user.name = fdName.getText();
		boolean m = Arbo.getArbo().updateNode(user);
		if (!m) {
			user.name = old;
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			// Stored as "1" or the empty string. selectNode reads it back as an int and treats
			// non-zero as checked.
			map.put("ua.user.nocounters", jcbHideCounters.isSelected() ? "1" : "");
			TrackGW.Request.Service.updateItemAttributes(user.item.id, map);
			TrackGW.Request.Service.setUserPermissions(user.id, perm);
		}

		String alert = bundle.getString("UserEdit.modifAlert");
		TrackGW.Action.Alert("GeoPisteur", alert);
	}

	final void btnDeleteActionPerformed(ActionEvent e) {
		Arbo.getArbo().deleteNode(user);
	}

	final void btnGenerateActionPerformed(ActionEvent e) {
		// Character classes are uppercase, lowercase, digits and symbols.
		String[] passLetters = new String[] { "ABCDEFGHIJKLMNOPQRSTUVWXYZ", "abcdefghijklmnopqrstuvwxyz", "0123456789",
				"!#;-@*" };
		// how many characters of each class the 8-character password gets
		int[] neededLetters = new int[] { 3, 2, 2, 1 };
		StringBuilder pass = new StringBuilder();
		SecureRandom rnd = new SecureRandom();
		// Each of the 8 draws picks a random class. If that class's quota is used up, it moves
		// cyclically to the next class with quota left. For example, drawing 3 after the one
		// symbol is used moves to class 0. The quotas add up to 8, so the loop always finds a
		// class. A result has 3 upper, 2 lower, 2 digits and 1 symbol, scoring 10+15+10 = 35,
		// which is strong.
		for (int i = 0; i < 8; i++) {
			int k = rnd.nextInt(4);
			while (neededLetters[k] == 0)
				k = (k + 1) % 4;
			neededLetters[k]--;
			int q = rnd.nextInt(passLetters[k].length());
			pass.append(passLetters[k].charAt(q));
		}

		fdPassword.setText(pass.toString());
		// Setting the flag makes Update save the generated text and makes checkPassword score it
		// instead of returning 4.
		passwordChanged = true;
		checkPassword();
	}

	final void btnUnblockActionPerformed(ActionEvent e) {
		TrackGW.Request.Service.unblockUser(user.id);
	}

	final void btpNewActionPerformed() {
		// The levels already in the table are passed to the dialog.
		Vector<Integer> l = new Vector<Integer>();
		for (PermissionsInfo p : permTable.getLevels().values())
			l.add(p.level);
		NewPermissionDialog dlg = new NewPermissionDialog((Frame) null);
		dlg.setCurrentLevels(l);
		dlg.setVisible(true);
		if (dlg.ok) {
			PermissionsInfo p = new PermissionsInfo();
			// Uses the group stored by selectNode's group branch. If a level is selected, the new
			// entry copies its perms as a template; otherwise it starts empty.
			p.groupId = group.id;
			p.description = dlg.desc;
			p.name = dlg.name;
			p.level = dlg.level;
			p.hidden = false;
			p.perms = "";

			int level = permTable.getSelectedLevel();
			if (level >= 0) {
				PermissionsInfo model = permTable.getLevels().get(level);
				p.perms = model.perms;
			}

			// The change is made only in memory. The list is re-sorted by level and reloaded into
			// the table, and nothing reaches the server until the group Update button.
			groupPerms.add(p);
			Collections.sort(groupPerms, new Comparator<PermissionsInfo>() {
				@Override
				public int compare(PermissionsInfo o1, PermissionsInfo o2) {
					return Integer.compare(o1.level, o2.level);
				}
			});
			permTable.setLevels(groupPerms.toArray(new PermissionsInfo[groupPerms.size()]));
			btpDelete.setEnabled(false);
		}
	}

	final void btpDeleteActionPerformed() {
		// Takes the last entry whose level equals the selection. It is removed only if it belongs
		// to the current group, so entries carrying another group's id stay. The change is made
		// only in memory.
		int level = permTable.getSelectedLevel();
		if (level >= 0) {
			PermissionsInfo p = null;
			for (int i = 0; i < groupPerms.size(); i++) {
				if (groupPerms.get(i).level == level)
					p = groupPerms.get(i);
			}
			if (p != null && p.groupId != null && group != null)
				if (p.groupId.equals(group.id))
					groupPerms.remove(p);
			Collections.sort(groupPerms, new Comparator<PermissionsInfo>() {
				@Override
				public int compare(PermissionsInfo o1, PermissionsInfo o2) {
					return Integer.compare(o1.level, o2.level);
				}
			});
			permTable.setLevels(groupPerms.toArray(new PermissionsInfo[groupPerms.size()]));
		}
	}

	final void btpUpdateActionPerformed() {
		// Sends every level currently in the table, in the map's value order, as this group's
		// permission grid.
		Map<Integer, PermissionsInfo> permissions = permTable.getLevels();
		TrackGW.Request.Service.setPermissionsGrid(group.id,
				permissions.values().toArray(new PermissionsInfo[permissions.size()]));
	}

	/**
	 * Builds panel4 as one column with three sections: the user form, the permissions panel and
	 * the user action buttons.
	 */
	private void initComponents() {
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		panel4 = new JPanel();
		pnUser = new JPanel();
		label1 = new JLabel();
		fdName = new JTextField();
		label2 = new JLabel();
		fdPassword = new JTextField();
		btnGenerate = new JButton();
		label3 = new JLabel();
		fdMail = new JTextField();
		label4 = new JLabel();
		cbMap = new JComboBox();
		label5 = new JLabel();
		cbLanguage = new JComboBox();
		jcbDeletion = new JCheckBox();
		jcbSupport = new JCheckBox();
		jcbIp = new JCheckBox();
		fromip = new JFormattedTextField();
		jcbNoExport = new JCheckBox();
		jcbHideCounters = new JCheckBox();
		panel2 = new JPanel();
		pTablePerms = new JPanel();
		permTable = new PermissionTable();
		label7 = new JLabel();
		txDescription = new JLabel();
		pnGroupAction = new JPanel();
		btpNew = new JButton();
		btpDelete = new JButton();
		btpUpdate = new JButton();
		pnUserAction = new JPanel();
		btnUpdate = new JButton();
		btnDelete = new JButton();
		btnUnblock = new JButton();
		// Each layout gets one extra column and row with weight 1.0E-4. With all real row weights
		// at 0, leftover height goes to that empty last row, so the sections stay packed at the
		// top.
		panel4.setLayout(new GridBagLayout());
		((GridBagLayout) panel4.getLayout()).columnWidths = new int[1 + 1];
		((GridBagLayout) panel4.getLayout()).rowHeights = new int[3 + 1];
		((GridBagLayout) panel4.getLayout()).columnWeights = new double[] { 1.0, 1.0E-4 };
		((GridBagLayout) panel4.getLayout()).rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0E-4 };
		pnUser.setBorder(new TitledBorder(null, bundle.getString("UserEdit.pnUser.border"), TitledBorder.LEFT,
				TitledBorder.TOP));
		// The user form has ten rows: name, password with the generate button, mail, map,
		// language, then the deletion, support, IP, export and counter options.
		pnUser.setLayout(new GridBagLayout());
		((GridBagLayout) pnUser.getLayout()).columnWidths = new int[4 + 1];
		((GridBagLayout) pnUser.getLayout()).rowHeights = new int[10 + 1];
		((GridBagLayout) pnUser.getLayout()).columnWeights = new double[] { 0.0, 1.0, 0.0, 1.0, 1.0E-4 };
		((GridBagLayout) pnUser.getLayout()).rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 1.0E-4 };
		label1.setText(bundle.getString("UserEdit.label1.text"));
		pnUser.add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		pnUser.add(fdName, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

		label2.setText(bundle.getString("UserEdit.label2.text"));
		pnUser.add(label2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

		fdPassword.setColumns(10);
		pnUser.add(fdPassword, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

		btnGenerate.setText(bundle.getString("UserEdit.btnGenerate.text"));
		btnGenerate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnGenerateActionPerformed(e);
			}
		});
		pnUser.add(btnGenerate, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

		label3.setText(bundle.getString("UserEdit.label3.text"));
		pnUser.add(label3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		pnUser.add(fdMail, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

		label4.setText(bundle.getString("UserEdit.label4.text"));
		pnUser.add(label4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		pnUser.add(cbMap, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

		label5.setText(bundle.getString("UserEdit.label5.text"));
		pnUser.add(label5, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		pnUser.add(cbLanguage, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

		jcbDeletion.setText(bundle.getString("UserEdit.AllowSupp"));
		pnUser.add(jcbDeletion, new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

		jcbSupport.setText(bundle.getString("UserEdit.jcbCredits"));
		pnUser.add(jcbSupport, new GridBagConstraints(0, 6, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

		jcbIp.setText(bundle.getString("UserEdit.AllowIP"));
		pnUser.add(jcbIp, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		pnUser.add(fromip, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

		jcbNoExport.setText(bundle.getString("UserEdit.jcbNoExport.text_2"));
		pnUser.add(jcbNoExport, new GridBagConstraints(0, 8, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

		jcbHideCounters.setText(bundle.getString("UserEdit.jcbHideCounters.text"));
		pnUser.add(jcbHideCounters, new GridBagConstraints(0, 9, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
		panel4.add(pnUser, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		panel2.setBorder(new TitledBorder(null, bundle.getString("UserEdit.panel2.border"),
				TitledBorder.LEADING, TitledBorder.TOP));
		panel2.setLayout(new GridBagLayout());
		((GridBagLayout) panel2.getLayout()).columnWidths = new int[3 + 1];
		((GridBagLayout) panel2.getLayout()).rowHeights = new int[3 + 1];
		((GridBagLayout) panel2.getLayout()).columnWeights = new double[] { 0.0, 1.0, 0.0, 1.0E-4 };
		((GridBagLayout) panel2.getLayout()).rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0E-4 };
		pTablePerms.setLayout(new BorderLayout());

		// Single selection, so the table always reports at most one selected level to
		// getSelectedLevel.
		permTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		permTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		pTablePerms.add(permTable, BorderLayout.CENTER);
		panel2.add(pTablePerms, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

		label7.setText(bundle.getString("UserEdit.label7.text"));
		panel2.add(label7, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		panel2.add(txDescription, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

		pnGroupAction.setLayout(new GridBagLayout());
		((GridBagLayout) pnGroupAction.getLayout()).columnWidths = new int[5 + 1];
		((GridBagLayout) pnGroupAction.getLayout()).rowHeights = new int[1 + 1];
		((GridBagLayout) pnGroupAction.getLayout()).columnWeights = new double[] { 1.0, 0.0, 0.0, 0.0, 1.0, 1.0E-4 };
		((GridBagLayout) pnGroupAction.getLayout()).rowWeights = new double[] { 0.0, 1.0E-4 };

		btpNew.setText(bundle.getString("UserEdit.btpNew.text"));
		btpNew.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/smladd.png")));
		btpNew.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btpNewActionPerformed();
			}
		});
		pnGroupAction.add(btpNew, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

		btpDelete.setText(bundle.getString("UserEdit.btpDelete.text"));
		btpDelete.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/smldel.png")));
		btpDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btpDeleteActionPerformed();
			}
		});
		pnGroupAction.add(btpDelete, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

		btpUpdate.setText(bundle.getString("UserEdit.btpUpdate.text"));
		btpUpdate.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/smledit.png")));
		btpUpdate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btpUpdateActionPerformed();
			}
		});
		pnGroupAction.add(btpUpdate, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
		panel2.add(pnGroupAction, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel4.add(panel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		pnUserAction.setLayout(new GridBagLayout());
		((GridBagLayout) pnUserAction.getLayout()).columnWidths = new int[5 + 1];
		((GridBagLayout) pnUserAction.getLayout()).rowHeights = new int[1 + 1];
		((GridBagLayout) pnUserAction.getLayout()).columnWeights = new double[] { 1.0, 0.0, 0.0, 0.0, 1.0, 1.0E-4 };
		((GridBagLayout) pnUserAction.getLayout()).rowWeights = new double[] { 0.0, 1.0E-4 };

		btnUpdate.setText(bundle.getString("UserEdit.btnUpdate.text"));
		btnUpdate.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/smledit.png")));
		btnUpdate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnUpdateActionPerformed(e);
			}
		});
		pnUserAction.add(btnUpdate, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

		btnDelete.setText(bundle.getString("UserEdit.btnDelete.text"));
		btnDelete.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/smldel.png")));
		btnDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnDeleteActionPerformed(e);
			}
		});
		pnUserAction.add(btnDelete, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

		btnUnblock.setText(bundle.getString("UserEdit.Unblock"));
		// Stays disabled until selectNode loads a user.
		btnUnblock.setEnabled(false);
		btnUnblock.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btnUnblockActionPerformed(e);
			}
		});
		pnUserAction.add(btnUnblock, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
		panel4.add(pnUserAction, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		setViewportView(panel4);
	}

	@Override
	public void updateNode(ArboNode node) {
		// Only the node currently edited refreshes the name field; changes to other nodes are
		// ignored.
		if (user != node)
			return;
		fdName.setText(user != null ? user.name : "?");
	}

	/**
	 * The current group's permission levels, kept sorted by level. Loaded in selectNode, edited by
	 * New and Delete, and searched by valueChanged.
	 */
	List<PermissionsInfo> groupPerms = new ArrayList<PermissionsInfo>();

	/**
	 * False means the field shows the "********" mask for a stored password the node does not hold
	 * (user.password is null). True means the field text is what Update would save.
	 */
	boolean passwordChanged;

	@Override
	public void selectNode(ArboNode node) {
		if (node != null) {
			// Nodes that are neither user nodes nor groups leave the form as it is; a null node
			// resets it.
			if (!(node instanceof ArboNodeUser || node.item instanceof TGroup))
				return;
		}

		user = null;
		boolean group = node != null && node.item instanceof TGroup;

		// Group editing needs advanced mode ("Up"). A group without it hides both user sections
		// and the group buttons, then falls through with user null.
		boolean advancedMode = TrackGW.check("Up");

		pnGroupAction.setVisible(group && advancedMode);
		pnUser.setVisible(!group);
		pnUserAction.setVisible(!group);

		permTable.setMode(group ? node.item.id : null);
		user = null;
		// Group branch: fetches the group's grid, sorts it by level, and returns before any user
		// fields are touched.
		if (group && advancedMode) {
			this.group = node.item;
			groupPerms.clear();
			for (PermissionsInfo info : TrackGW.Request.Service.getPermissionsGrid(this.group.id))
				groupPerms.add(info);
			Collections.sort(groupPerms, new Comparator<PermissionsInfo>() {
				@Override
				public int compare(PermissionsInfo o1, PermissionsInfo o2) {
					return Integer.compare(o1.level, o2.level);
				}
			});
			permTable.setLevels(groupPerms.toArray(new PermissionsInfo[groupPerms.size()]));
			btpDelete.setEnabled(false);
			permTable.setEnabled(true);
			return;
		}
		// Only TUser items become the edited user, so other nodes leave user null and the form
		// shows "?" placeholders.
		if (node != null)
			if (node.item instanceof TUser)
				user = (ArboNodeUser) node;
		int level = 0;
		if (user != null)
			level = user.level;
		// The form is not refreshed for a user whose level number is above the logged-in user's.
		// user is cleared and Delete and Unblock are disabled before returning, so Update, Delete
		// and Unblock do nothing.
		if (TrackGW.Request.User.level < level) {
			user = null;
			btnDelete.setEnabled(false);
			btnUnblock.setEnabled(false);
			return;
		}
		fdName.setText(user != null ? user.name : "?");
		// A known password is shown in clear and counts as changed. A null one shows the mask and
		// clears the flag, so the first keystroke replaces the whole mask.
		passwordChanged = true;
		if (user != null)
			if (user.password != null)
				fdPassword.setText(user.password);
			else {
				fdPassword.setText("********");
				passwordChanged = false;
			}
		else
			fdPassword.setText("?");
		checkPassword();

		fdMail.setText(user != null ? user.mail : "?");
		// A non-empty fromip means the IP restriction is on. The code calls length() on fromip
		// without a null test.
		jcbIp.setSelected(user != null ? user.fromip.length() > 0 : false);
		fromip.setText(user != null ? user.fromip : "");

		// The level list comes from the parent group's grid.
		if (user != null)
			permTable.setLevels(TrackGW.Request.Service.getPermissionsGrid(user.item.parentId));
		else
			permTable.setLevels(null);
		// The level is selected before the user's custom perms are loaded, because a selection
		// change runs valueChanged, which clears the custom perms.
		permTable.setSelectedLevel(level);
		if (user != null) {
			permTable.setCustomPerms(TrackGW.Request.Service.getUserPermissions(user.id).perms);
		}
		btnDelete.setEnabled(user != null);
		permTable.setEnabled(true);

		btnUnblock.setEnabled(user != null);
		btnUpdate.setEnabled(user != null);
		if (user == null)
			return;
		// The last map type whose type string equals usermap wins; otherwise defaultMap is
		// selected.
		MapDescriptor md = defaultMap;
		for (MapDescriptor d : TrackGW.Action.getMapTypes())
			if (String.valueOf(d.type).equals(user.usermap))
				md = d;
		cbMap.setSelectedItem(md);

		System.out.println("userlang=" + user.userlang);
		// Resets to Auto first. An empty userlang then matches index 0, and an unknown code leaves
		// Auto selected.
		cbLanguage.setSelectedIndex(0);
		for (int i = 0; i < slanguages.length; i++)
			if (user.userlang.equals(slanguages[i]))
				cbLanguage.setSelectedItem(languages[i]);
		jcbDeletion.setSelected(user.noDel);
		jcbSupport.setSelected(user.noSupport);
		jcbNoExport.setSelected(user.noExport);
		jcbHideCounters.setSelected(Utilities.parseInt(user.item.attributes.get("ua.user.nocounters"), 0) != 0);
		// When editing their own account, the user cannot delete it or change its permission
		// table.
		if (TrackGW.Request.User.id.equals(user.id)) {
			btnDelete.setEnabled(false);
			permTable.setEnabled(false);
		}
	}

	/**
	 * Colours the field by score: white for empty, red for weak, orange for medium, green for
	 * strong, and blue for an unchanged stored password.
	 */
	private void checkPassword() {
		String p = fdPassword.getText();
		switch (checkPassword(p)) {
		case 0:
			fdPassword.setBackground(Color.white);
			break;
		case 1:
			fdPassword.setBackground(new Color(255, 192, 192));
			break;
		case 2:
			fdPassword.setBackground(new Color(255, 224, 192));
			break;
		case 3:
			fdPassword.setBackground(new Color(192, 255, 192));
			break;
		case 4:
			fdPassword.setBackground(new Color(192, 192, 255));
			break;
		}
	}

	// 0 = empty, 1 = weak, 2 = medium, 3 = strong, 4 = unchanged stored password
	private int checkPassword(String p) {
		if (!passwordChanged)
			return 4;
		if (p.length() == 0)
			return 0;
		// Rules: more than 7 characters gives +10, fewer than 5 gives -20, mixed case gives +15,
		// no letters gives -15, and any character outside [A-Za-z0-9_] gives +10. Negative is
		// weak, above 15 is strong, otherwise medium. "Abcdefg1" scores 10+15 = 25, strong.
		// "123456" scores -15, weak. "abcdef!" scores 10, medium.
		int score = 0;
		if (p.length() > 7)
			score += 10;
		if (p.length() < 5)
			score -= 20;
		if (!p.toLowerCase().equals(p) && !p.toUpperCase().equals(p))
			score += 15;
		if (p.toLowerCase().equals(p.toUpperCase()))
			score -= 15;
		if (!p.matches("\\d*") && !p.matches("\\w*"))
			score += 10;
		if (score < 0)
			return 1;
		if (score > 15)
			return 3;
		return 2;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public Icon getIcon() {
		return ImageLoader.createImageIcon("buste.png");
	}

	@Override
	public double getViewRatio() {
		// Returns 0; no view ratio is set by this panel.
		return 0;
	}

	@Override
	public boolean isTableBased() {
		return false;
	}

	/**
	 * Table rows play no part in this panel (isTableBased returns false), so selections there are
	 * ignored.
	 */
	@Override
	public void tableSelect(ModuleInfo tableInfo, RowInfo row) {

	}

	@Override
	public String getTitle() {
		return bundle.getString("UserEdit.Title");
	}

	@Override
	public int getViewType() {
		return 3;
	}

	/**
	 * Tree check and uncheck events do not change this panel.
	 */
	@Override
	public void checkNode(ArboNode node) {

	}

	@Override
	public void uncheckNode(ArboNode node) {

	}

	private JPanel panel4;
	private JPanel pnUser;
	private JLabel label1;
	private JTextField fdName;
	private JLabel label2;
	JTextField fdPassword;
	private JButton btnGenerate;
	private JLabel label3;
	private JTextField fdMail;
	private JLabel label4;
	private JComboBox cbMap;
	private JLabel label5;
	private JComboBox cbLanguage;
	private JCheckBox jcbDeletion;
	private JCheckBox jcbSupport;
	private JCheckBox jcbIp;
	private JFormattedTextField fromip;
	private JCheckBox jcbNoExport;
	private JCheckBox jcbHideCounters;
	private JPanel panel2;
	private JPanel pTablePerms;
	private PermissionTable permTable;
	private JLabel label7;
	private JLabel txDescription;
	private JPanel pnGroupAction;
	private JButton btpNew;
	private JButton btpDelete;
	private JButton btpUpdate;
	private JPanel pnUserAction;
	private JButton btnUpdate;
	private JButton btnDelete;
	private JButton btnUnblock;
	/**
	 * The group loaded by selectNode's group branch. It is not cleared when a user is selected, so
	 * New, Delete and valueChanged compare against the last group loaded.
	 */
	private TItem group;

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Shows the selected level's description in italics.
		int level = permTable.getSelectedLevel();
		if (level >= 0) {
			txDescription.setText("<html><p><i>" + permTable.getLevelDesc(level) + "</i></p></html>");
		}
		// Any selection change drops per-user custom perms, so Update then sends the chosen
		// level's own perms.
		permTable.setCustomPerms(null);

		PermissionsInfo p = null;
		for (int i = 0; i < groupPerms.size(); i++) {
			if (groupPerms.get(i).level == level)
				p = groupPerms.get(i);
		}
		// Delete is enabled only for a level owned by the current group, the same test
		// btpDeleteActionPerformed applies.
		btpDelete.setEnabled(p != null && p.groupId != null && group != null && p.groupId.equals(group.id));
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		passChanged("");
		checkPassword();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// The inserted text is read so passChanged can make it the whole new field content. For
		// example, typing "x" into the mask leaves just "x".
		String s = "";
		try {
			s = e.getDocument().getText(e.getOffset(), e.getLength());
		} catch (BadLocationException e1) {
		}
		passChanged(s);
		checkPassword();
	}

	// the first edit of a masked stored password replaces the whole field with the typed text
	private void passChanged(final String s) {
		if (!passwordChanged) {
			// The field is rewritten later because a Swing document cannot be modified from inside
			// its own listener notification. When that setText runs, the listeners fire again with
			// the flag already true, so the field is rescored.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					passwordChanged = true;
					fdPassword.setText(s);
				}
			});
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		// A deletion in the masked field empties it.
		passChanged("");
		checkPassword();
	}

	@Override
	public void overrideTableFields(Vector<String> fields, Vector<ModuleInfo> sub, boolean edit, boolean showPoi) {

	}

	@Override
	public void selectPanel(PanelModule panel) {

	}

}
