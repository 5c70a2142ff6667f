package com.fenrerix.trackgw.transfer;

import static com.fenrerix.trackgw.ClientRun.*;

import com.fenrerix.trackgw.ClientRun;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import com.fenrerix.neotrack.dto.TTransfer;

/** A firmware transfer to "Van 1" (120): sent, listed, aborted from its row. */
class TransferJobTest {

	@Test
	void newTransferHistoryAndAbort() throws Exception {
		start();
		TransferPanel tp = module(TransferPanel.class);
		open(TransferPanel.class, "120");
		JComboBox<?> versions = field(tp, "XferVersion");
		waitUntil("the module's release", () -> versions.getItemCount() == 1);
		edt(() -> ClientRun.<JButton>field(tp, "XferCommit").doClick());

		List<TTransfer> sent = server.store.getTransferHistory(session, "120");
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).description.endsWith("v2.1"), sent.get(0).description);
		assertEquals('P', sent.get(0).status);

		TransferTable table = field(tp, "table");
		waitUntil("listed", () -> table.getRowCount() == 1);
		// a click on the row's first cell aborts it
		edt(() -> table.changeSelection(0, 0, false, false));
		assertTrue(server.store.getTransferHistory(session, "120").isEmpty());

		// a group: no module, so no transfer
		open(TransferPanel.class, "101");
		waitUntil("no transfer", () -> table.getRowCount() == 0);
		// back on the module, the aborted transfer is not listed again
		open(TransferPanel.class, "120");
		assertEquals(0, (int) edt(() -> table.getRowCount()));
	}
}
