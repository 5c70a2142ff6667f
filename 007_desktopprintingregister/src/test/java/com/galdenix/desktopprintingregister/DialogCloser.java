package com.galdenix.desktopprintingregister;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Test helper, the main class of the child JVM that MainTest starts: runs Main as users start it,
 * prints the title and message of the first dialog Main shows, and closes it with its button.
 */
public class DialogCloser {

    public static void main(String[] args) {
        Thread closer = new Thread(DialogCloser::closeFirstDialog);
        closer.setDaemon(true);
        closer.start();
        Main.main(args);
    }

    private static void closeFirstDialog() {
        try {
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        JDialog dialog = (JDialog) w;
                        SwingUtilities.invokeAndWait(() -> {
                            System.out.println("TITLE=" + dialog.getTitle());
                            System.out.println("TEXT=" + find(dialog, JLabel.class).getText());
                            System.out.flush();
                            find(dialog, JButton.class).doClick();
                        });
                        return;
                    }
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
}
