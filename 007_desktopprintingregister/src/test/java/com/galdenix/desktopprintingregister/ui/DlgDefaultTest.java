package com.galdenix.desktopprintingregister.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DlgDefaultTest {

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static DlgDefault shown() throws Exception {
        DlgDefault[] d = new DlgDefault[1];
        SwingUtilities.invokeAndWait(() -> {
            d[0] = new DlgDefault(null, false);
            d[0].setMessageText("Registered");
            d[0].setPositivetText("OK");
            d[0].setVisible(true);
        });
        return d[0];
    }

    @Test
    void showsMessageAndButtonTextAndTheButtonClosesIt() throws Exception {
        DlgDefault dlg = shown();
        assertFalse(dlg.getIconImages().isEmpty());
        assertEquals("<html>Registered</html>", find(dlg.getContentPane(), JLabel.class).getText());
        JButton button = find(dlg.getContentPane(), JButton.class);
        assertEquals("OK", button.getText());
        SwingUtilities.invokeAndWait(button::doClick);
        assertFalse(dlg.isDisplayable());
    }

    @Test
    void enterAndEscapeCloseIt() throws Exception {
        for (int key : new int[] { KeyEvent.VK_ENTER, KeyEvent.VK_ESCAPE }) {
            DlgDefault dlg = shown();
            SwingUtilities.invokeAndWait(() -> {
                JComponent root = dlg.getRootPane();
                root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key,
                        KeyEvent.CHAR_UNDEFINED));
            });
            assertFalse(dlg.isDisplayable(), "key " + key);
        }
    }
}
