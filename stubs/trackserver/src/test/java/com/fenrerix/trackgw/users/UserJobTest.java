package com.fenrerix.trackgw.users;

import static com.fenrerix.trackgw.ClientRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.fenrerix.neotrack.dto.PermissionsInfo;
import com.fenrerix.neotrack.dto.TUser;

/**
 * The Users tab on user "demo" (110; the form shows users whose level number is not above the
 * logged-in user's) and on the root group's permission levels.
 */
class UserJobTest {
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

	@Test
	void editAndUnblockAUser() throws Exception {
		start();
		// two failed logins
		server.store.login("demo", "wrong", "en", "web", "test");
		server.store.login("demo", "wrong", "en", "web", "test");
		assertEquals(2, ((TUser) server.store.getItem(session, "110")).failureCount);

		UserEdit ue = module(UserEdit.class);
		open(UserEdit.class, "110");
		JTextField mail = waitFor("user shown", () -> find(ue, JTextField.class, t -> t.getText().equals("demo@localhost")));
		edt(() -> mail.setText("demo@example.org"));
		later(() -> ue.btnUpdateActionPerformed(null));
		assertEquals(bundle.getString("UserEdit.modifAlert"), ok());
		assertEquals("demo@example.org", ((TUser) server.store.getItem(session, "110")).email);

		edt(() -> ue.btnUnblockActionPerformed(null));
		assertEquals(0, ((TUser) server.store.getItem(session, "110")).failureCount);

		// a user above the logged-in one is not shown, and Update sends nothing for it
		open(UserEdit.class, "111");
		later(() -> ue.btnUpdateActionPerformed(null));
		assertFalse(edt(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof javax.swing.JDialog && w.isShowing())));
		assertEquals("viewer@localhost", ((TUser) server.store.getItem(session, "111")).email);
	}

	@Test
	void levelsUpdatedWithoutAnEditAreKept() throws Exception {
		start();
		// a permission that the service does not describe is kept too
		for (PermissionsInfo p : server.store.getPermissionsGrid(session, "100"))
			if (p.perms.equals(":Mv:"))
				p.perms = ":Mv:Retired:";
		UserEdit ue = module(UserEdit.class);
		open(UserEdit.class, "110");
		open(UserEdit.class, null);
		PermissionTable table = edt(() -> find(ue, PermissionTable.class));
		waitUntil("levels shown", () -> table.getLevels().size() >= 2);
		java.util.Map<Integer, java.util.Set<String>> before = new java.util.HashMap<Integer, java.util.Set<String>>();
		for (PermissionsInfo p : server.store.getPermissionsGrid(session, "100"))
			before.put(p.level, new java.util.TreeSet<String>(java.util.Arrays.asList(p.perms.split(":"))));
		edt(() -> ue.btpUpdateActionPerformed());
		for (PermissionsInfo p : server.store.getPermissionsGrid(session, "100"))
			assertEquals(before.get(p.level), new java.util.TreeSet<String>(java.util.Arrays.asList(p.perms.split(":"))), p.name);
		for (PermissionsInfo p : server.store.getPermissionsGrid(session, "100"))
			p.perms = p.perms.replace("Retired:", "");
	}

	@Test
	void newPermissionLevelCopiesTheSelectedOneAndIsSaved() throws Exception {
		start();
		UserEdit ue = module(UserEdit.class);
		open(UserEdit.class, null);
		PermissionTable table = edt(() -> find(ue, PermissionTable.class));
		waitUntil("levels shown", () -> table.getLevels().size() >= 2);
		edt(() -> table.setSelectedLevel(1));
		int copied = edt(() -> table.getSelectedLevel());

		later(() -> ue.btpNewActionPerformed());
		NewPermissionDialog d = shown(NewPermissionDialog.class);
		JSpinner level = edt(() -> find(d.getContentPane(), JSpinner.class));
		edt(() -> {
			find(d.getContentPane(), JTextField.class).setText("Dispatcher");
			level.setValue(copied);
			button(d.getContentPane(), "OK").doClick();
		});
		// a level the group already has is refused
		assertTrue(edt(() -> d.isShowing()));
		assertNotNull(edt(() -> find(d.getContentPane(), JLabel.class, l -> l.getText().equals(bundle.getString("NewPermissionDialog.LevelUsed")))));
		edt(() -> {
			level.setValue(7);
			button(d.getContentPane(), "OK").doClick();
		});
		closed(NewPermissionDialog.class);

		edt(() -> ue.btpUpdateActionPerformed());
		PermissionsInfo saved = null, model = null;
		for (PermissionsInfo p : server.store.getPermissionsGrid(session, "100")) {
			if (p.level == 7)
				saved = p;
			if (p.level == copied)
				model = p;
		}
		assertNotNull(saved);
		assertEquals("Dispatcher", saved.name);
		assertEquals(model.perms, saved.perms);
	}
}
