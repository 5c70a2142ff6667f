package com.fenrerix.trackgw.arbo;

import static com.fenrerix.trackgw.ClientRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.table.ModuleTable;

/** The tree's editing commands and the two searches. */
class ArboJobTest {
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

	String selectedId() throws Exception {
		return edt(() -> {
			TreePath p = Arbo.getArbo().getTree().getSelectionPath();
			return p == null ? null : ((ArboNode) p.getLastPathComponent()).id;
		});
	}

	@Test
	void addRenameMoveAndDeleteAGroup() throws Exception {
		start();
		Arbo arbo = Arbo.getArbo();
		ArboNode root = open(ModuleTable.class, null);

		// add: the kind list (a plain group comes first), then the name
		later(() -> arbo.handleEvent("Arbo.AddItemClick", new Object[] { root }));
		answer(JOptionPane.OK_OPTION, null);
		answer(JOptionPane.OK_OPTION, "Depot");
		TItem depot = waitFor("group created", () -> {
			List<TItem> l = server.store.searchItems(session, "Depot", null);
			return l.isEmpty() ? null : l.get(0);
		});
		assertEquals(root.id, depot.parentId);

		// rename, as the tree's editor commits a new name
		ArboNode n = waitFor("new node", () -> arbo.expandToItem(depot.id));
		edt(() -> arbo.model.valueForPathChanged(new TreePath(n.getPath()), "Depot North"));
		assertEquals("Depot North", server.store.getItem(session, depot.id).name);
		// a renamed module keeps its serial number
		ArboNode van = edt(() -> arbo.expandToItem("120"));
		edt(() -> arbo.model.valueForPathChanged(new TreePath(van.getPath()), "Van 1 bis"));
		TModule renamed = (TModule) server.store.getItem(session, "120");
		assertEquals("Van 1 bis", renamed.name);
		assertEquals("BAL-0001", renamed.sn);

		// move into "Vans", as a drop does
		ArboNode vans = edt(() -> arbo.expandToItem("101"));
		edt(() -> arbo.moveNode(n, vans, 0));
		assertEquals("101", server.store.getItem(session, depot.id).parentId);

		// delete with the Delete key, after the confirmation
		ArboNode moved = waitFor("moved node", () -> {
			ArboNode m = arbo.expandToItem(depot.id);
			return m != null && m.getParent() != null && "101".equals(((ArboNode) m.getParent()).id) ? m : null;
		});
		edt(() -> arbo.getTree().setSelectionPath(new TreePath(moved.getPath())));
		later(() -> arbo.keyPressed(new KeyEvent(arbo.getTree(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		assertTrue(answer(JOptionPane.YES_OPTION, null).contains("Depot North"));
		waitUntil("deleted on the server", () -> server.store.searchItems(session, "Depot", null).isEmpty());
	}

	@Test
	void quickAndAdvancedSearchSelectTheFoundItem() throws Exception {
		start();
		open(ModuleTable.class, null);

		// the control pane's search command opens the quick search
		later(() -> ((ActionListener) TrackGW.Action).actionPerformed(new ActionEvent(this, 0, "search")));
		SearchGUI quick = shown(SearchGUI.class);
		edt(() -> {
			quick.searchTxt.setText("Van 2");
			quick.searchTxtKeyReleased();
		});
		waitUntil("one found", () -> quick.resultLst.getModel().getSize() == 1);
		edt(() -> quick.resultLst.setSelectedIndex(0));
		assertEquals("121", selectedId());

		// "advanced" closes it and opens the attribute search
		edt(() -> button(quick, bundle.getString("SearchGUI.Advanced")).doClick());
		SearchAdvanced adv = shown(SearchAdvanced.class);
		edt(() -> {
			adv.attributeTxt.setText("sa.info.type");
			adv.valueTxt.setText("Balise");
			adv.search();
		});
		waitUntil("one found", () -> adv.resultLst.getModel().getSize() == 1);
		edt(() -> adv.resultLst.setSelectedIndex(0));
		assertEquals("120", selectedId());
		edt(() -> adv.dispose());
	}
}
