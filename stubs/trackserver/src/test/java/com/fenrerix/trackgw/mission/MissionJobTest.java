package com.fenrerix.trackgw.mission;

import static com.fenrerix.trackgw.ClientRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TMission;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.table.ModuleTable;

/** A mission made from the tree's add command, then edited from its edit command. */
class MissionJobTest {

	@Test
	void createWithCommentsThenEdit() throws Exception {
		start();
		ArboNode root = open(ModuleTable.class, null);
		later(() -> Arbo.getArbo().handleEvent("Arbo.AddItemClick", new Object[] { root }));
		// the kind list: group, service group, mission
		JOptionPane kinds = shown(JOptionPane.class);
		edt(() -> {
			JList<?> l = find(kinds, JList.class);
			l.setSelectedIndex(l.getModel().getSize() - 1);
			kinds.setValue(JOptionPane.OK_OPTION);
		});
		answer(JOptionPane.OK_OPTION, "Rescue");

		MissionEditor ed = shown(MissionEditor.class);
		edt(() -> {
			List<JTextField> fields = all(ed.getContentPane(), JTextField.class, t -> t.getText().equals("Rescue") || t.getText().isEmpty());
			assertEquals("Rescue", fields.get(0).getText());
			fields.get(1).setText("R-42");
			find(ed.getContentPane(), JTextArea.class).setText("Night shift");
			button(ed.getContentPane(), "OK").doClick();
		});
		TMission m = waitFor("mission created", () -> {
			for (TItem it : server.store.searchItems(session, "Rescue", null))
				if (it instanceof TMission)
					return (TMission) it;
			return null;
		});
		assertEquals("R-42", m.reference);
		waitUntil("comments stored", () -> "Night shift".equals(server.store.getItemAttributes(session, m.id).get("ua.comments")));

		// edit: the stored mission shows its archives and saves itself
		ArboNode node = waitFor("mission node", () -> Arbo.getArbo().expandToItem(m.id));
		later(() -> Arbo.getArbo().handleEvent("Arbo.EditItemClick", new Object[] { node }));
		MissionEditor ed2 = shown(MissionEditor.class);
		edt(() -> {
			assertTrue(find(ed2.getContentPane(), JTable.class).getModel() instanceof MissionHistoryTableModel);
			find(ed2.getContentPane(), JCheckBox.class).setSelected(true);
			find(ed2.getContentPane(), JTextArea.class).setText("Closed at dawn");
			button(ed2.getContentPane(), "OK").doClick();
		});
		assertTrue(((TMission) server.store.getItem(session, m.id)).closed);
		assertEquals("Closed at dawn", server.store.getItemAttributes(session, m.id).get("ua.comments"));
	}
}
