package edu.stanford.hci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Window;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class SimplePopupTest {

	@Test
	@Timeout(value = 30, unit = TimeUnit.SECONDS)
	void showsTheArgumentsAndCloses() throws Exception {
		Thread main = new Thread(() -> SimplePopup.main(new String[] { "a", "b" }));
		main.start();
		JOptionPane pane = null;
		while (pane == null) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				}
			}
		}
		assertNotNull(pane);
		assertEquals("Pen Dock Detected:\n[a, b]", pane.getMessage());
		JOptionPane found = pane;
		SwingUtilities.invokeAndWait(() -> found.setValue(JOptionPane.OK_OPTION));
		main.join(10000);
		assertEquals(false, main.isAlive());
	}
}
