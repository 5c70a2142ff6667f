package com.fenrerix.trackgw.simcard;

import static com.fenrerix.trackgw.ClientRun.*;

import com.fenrerix.trackgw.ClientRun;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.fenrerix.neotrack.dto.TCredit;
import com.fenrerix.neotrack.dto.TCreditUsage;
import com.fenrerix.neotrack.dto.TSimCard;

/** SIM card "SIM 1" (130) and the credit account "Prepaid pack" (140). */
class SimCreditJobTest {

	@Test
	void simStatePushAndSuspend() throws Exception {
		start();
		SimPanel sp = module(SimPanel.class);
		open(SimPanel.class, "130");
		waitUntil("card shown", () -> ((javax.swing.text.JTextComponent) field(sp, "lbCcid")).getText().equals("8933150000000000130"));

		// Refresh: the open panel shows the new "last checked" date
		assertEquals("-", edt(() -> ClientRun.<JLabel>field(sp, "lbCheck").getText()));
		edt(() -> ClientRun.<JMenuItem>field(sp, "miRefresh").doClick());
		waitUntil("checked date", () -> ClientRun.<JLabel>field(sp, "lbCheck").getText().equals(sp.sdf.format(new java.util.Date())));

		// a plan whose states exclude the card's state asks the server to change it
		later(() -> sp.editActionPerformed(null));
		SimcardSettings set = shown(SimcardSettings.class);
		edt(() -> {
			JComboBox<?> plans = find(set.getContentPane(), JComboBox.class);
			for (int i = 0; i < plans.getItemCount(); i++)
				if (plans.getItemAt(i).toString().equals("SFR 2019 - No SMS"))
					plans.setSelectedIndex(i);
			button(set.getContentPane(), "OK").doClick();
		});
		waitUntil("state changed", () -> ((TSimCard) server.store.getItem(session, "130")).simState == 0x102);
		assertEquals("sfr-2019", server.store.getItemAttributes(session, "130").get("sa.simcard.billplan"));

		// push and suspend are switched on the server and read back on the next selection
		edt(() -> ClientRun.<JCheckBoxMenuItem>field(sp, "miTrack").doClick());
		edt(() -> ClientRun.<JCheckBoxMenuItem>field(sp, "miSuspend").doClick());
		assertEquals("1", server.store.getItemAttributes(session, "130").get("sa.push.status"));
		assertEquals("1", server.store.getItemAttributes(session, "130").get("sa.suspend.status"));
		open(SimPanel.class, "131");
		assertFalse(edt(() -> ClientRun.<JCheckBoxMenuItem>field(sp, "miTrack").isSelected()));
		open(SimPanel.class, "130");
		assertTrue(edt(() -> ClientRun.<JCheckBoxMenuItem>field(sp, "miTrack").isSelected()));
		assertTrue(edt(() -> ClientRun.<JCheckBoxMenuItem>field(sp, "miSuspend").isSelected()));
	}

	@Test
	void viewingACardKeepsACreditItCannotList() throws Exception {
		start();
		TSimCard card = new TSimCard();
		card.name = "SIM 3";
		card.ccid = "8933150000000000132";
		card.parentId = "100";
		card.creditId = "999";
		String id = server.store.newItem(session, card).id;
		SimPanel sp = module(SimPanel.class);
		waitFor("card node", () -> com.fenrerix.trackgw.arbo.Arbo.getArbo().expandToItem(id));
		open(SimPanel.class, id);
		waitUntil("card shown", () -> ((javax.swing.text.JTextComponent) field(sp, "lbCcid")).getText().equals(card.ccid));
		edt(() -> {});
		assertEquals("999", ((TSimCard) server.store.getItem(session, id)).creditId);
	}

	@Test
	void creditSettingsAndUsageLines() throws Exception {
		start();
		TCredit spare = new TCredit();
		spare.name = "Spare pack";
		spare.parentId = "100";
		String spareId = server.store.newItem(session, spare).id;
		CreditPanel cp = module(CreditPanel.class);
		open(CreditPanel.class, "140");
		List<TCreditUsage> lines = server.store.getCreditUsage(session, "140", null);
		JTable table = edt(() -> find(cp, JTable.class));
		waitUntil("usage lines", () -> table.getRowCount() == lines.size());

		// the account's settings are saved by the dialog; the bar shows what remains
		later(() -> cp.editActionPerformed(null));
		CreditSettings set = shown(CreditSettings.class);
		// a name another account of the folder has is refused: said, and nothing changes
		List<JTextField> f = edt(() -> all(set.getContentPane(), JTextField.class, t -> true));
		edt(() -> f.get(0).setText("Spare pack"));
		later(() -> button(set.getContentPane(), "OK").doClick());
		assertTrue(ok().contains("Spare pack"));
		TCredit shown = field(set, "credit");
		edt(() -> assertTrue(set.isShowing() && !set.modified && "Prepaid pack".equals(shown.name)));
		edt(() -> {
			f.get(0).setText("Prepaid pack");
			assertEquals("500", f.get(1).getText());
			f.get(1).setText("800");
			button(set.getContentPane(), "OK").doClick();
		});
		waitUntil("bar updated", () -> find(cp, JProgressBar.class).getString().equals(String.format("%.2f \u20ac", 6.80)));
		assertEquals(800, ((TCredit) server.store.getItem(session, "140")).totalUnits);

		// a usage line opens in its editor with its values
		edt(() -> table.setRowSelectionInterval(0, 0));
		TCreditUsage shownLine = edt(() -> cp.model.getRow(0));
		later(() -> cp.editLine());
		CreditLineEditor ed = shown(CreditLineEditor.class);
		edt(() -> {
			assertEquals(shownLine.operation, find(ed.getContentPane(), JComboBox.class).getSelectedIndex());
			assertNotNull(find(ed.getContentPane(), JTextField.class, t -> t.getText().equals(shownLine.notes)));
			find(ed.getContentPane(), JTextField.class, t -> t.getText().equals(shownLine.notes)).setText("checked");
			button(ed.getContentPane(), "OK").doClick();
		});
		closed(CreditLineEditor.class);
		assertEquals("checked", shownLine.notes);
		server.store.deleteItem(session, spareId);
	}
}
