package com.fenrerix.trackgw.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/**
 * The column picker as the toolbar and the management panel use it: modal, the checks made in the
 * model, OK or Reset read after setVisible returns. Needs a display.
 */
class TableColumnSelectDialogTest {

	static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				find((Container) k, type, found);
		}
		return found;
	}

	/** Opens the dialog on the model; while it blocks, ticks row 1 and presses the given button */
	static TableColumnSelectDialog pick(FieldListTableModel model, String button) throws Exception {
		TableColumnSelectDialog[] dialog = new TableColumnSelectDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new TableColumnSelectDialog((Dialog) null);
			dialog[0].setModel(model);
			Timer t = new Timer(300, e -> {
				JTable table = find(dialog[0].getContentPane(), JTable.class, new ArrayList<>()).get(0);
				// the tick is still being edited when the button is pressed
				table.editCellAt(1, 0);
				((AbstractButton) table.getEditorComponent()).doClick();
				for (AbstractButton b : find(dialog[0].getContentPane(), AbstractButton.class, new ArrayList<>()))
					if (button.equals(b.getText()))
						b.doClick();
			});
			t.setRepeats(false);
			t.start();
			dialog[0].setVisible(true);
		});
		return dialog[0];
	}

	static String text(String key) {
		return ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default").getString(key);
	}

	@Test
	void okKeepsTheTickedColumnsResetAsksForTheDefaults() throws Exception {
		FieldListTableModel model = new FieldListTableModel(new String[] { "SysTime", "GpsSpeed", "GpsHeading" });
		model.setEnabledFields(new String[] { "SysTime" });
		TableColumnSelectDialog ok = pick(model, text("TableColumnSelectDialog.okButton.text"));
		assertTrue(ok.save);
		assertFalse(ok.reset);
		assertArrayEquals(new String[] { "SysTime", "GpsSpeed" }, model.getEnabledFields());

		TableColumnSelectDialog reset = pick(model, text("TableColumnSelectDialog.resetButton.text"));
		assertFalse(reset.save);
		assertTrue(reset.reset);
	}
}
