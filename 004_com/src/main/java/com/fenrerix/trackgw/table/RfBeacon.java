/*
 * Shows a modal dialog that lets the user switch an RF beacon on or off and hands the choice back
 * to the caller in the public message field. The caller builds the dialog with a Frame or Dialog
 * owner and shows it. Each button handler fills message, or leaves it alone, and then calls
 * dispose, which ends the modal show. initComponents builds a label and a three-button bar, taking
 * all text from the language resource bundle.
 */
package com.fenrerix.trackgw.table;

import com.fenrerix.neotrack.dto.TMessage;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class RfBeacon extends JDialog {
    private static final long serialVersionUID = 1L;

    public RfBeacon(Frame owner) {
        super(owner);
        initComponents();
    }

    public RfBeacon(Dialog owner) {
        super(owner);
        initComponents();
    }

    /**
     * Stays null unless OK or the disable button is pressed, so after the dialog closes a null
     * value means the user cancelled or closed the window.
     */
    public TMessage message = null;
    static int durations[] = {30, 60, 360, 720, 1440, 2880};

    // Enable the beacon: a single "1" argument
    final void okButtonActionPerformed() {
        message = new TMessage();
        message.type = "rfBeacon";
        message.arguments = new String[1];
        message.arguments[0] = "1";
        // The message is set before dispose so that it is already filled in when the caller's
        // blocking show returns.
        dispose();
    }

    /**
     * Leaves message untouched, so on a fresh dialog the caller sees null, exactly as for closing
     * the window.
     */
    final void cancelButtonActionPerformed() {
        dispose();
    }

    // Disable the beacon: no arguments
    final void disButtonActionPerformed() {
        message = new TMessage();
        message.type = "rfBeacon";
        message.arguments = new String[0];
        dispose();
    }

    /**
     * Creates every component before the layout is set up. Each getString throws
     * MissingResourceException if its key is absent, so the bundle must hold all of the keys used
     * here.
     */
    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
        dialogPane = new JPanel();
        buttonBar = new JPanel();
        okButton = new JButton();
        disButton = new JButton();
        cancelButton = new JButton();
        label1 = new JLabel();

        //======== this ========
        setTitle(bundle.getString("RfBeacon.title"));
        // Application modality blocks input to the application's other windows and makes showing
        // the dialog block until one of the handlers disposes it.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // Closing from the title bar disposes the dialog without touching message, which is the
        // same as pressing cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
            dialogPane.setLayout(new BorderLayout());

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(12, 0, 0, 0));
                // The outer columns 0 and 4 carry weight 1.0 and split the spare width between
                // them, which keeps the buttons in columns 1 to 3 centred. Column 1 is at least 85
                // pixels wide.
                buttonBar.setLayout(new GridBagLayout());
                ((GridBagLayout)buttonBar.getLayout()).columnWidths = new int[] {0, 85, 0, 0, 0};
                ((GridBagLayout)buttonBar.getLayout()).columnWeights = new double[] {1.0, 0.0, 0.0, 0.0, 1.0};

                //---- okButton ----
                okButton.setText(bundle.getString("TimedOff.okButton.text"));
                okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        okButtonActionPerformed();
                    }
                });
                buttonBar.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 5), 0, 0));

                //---- disButton ----
                disButton.setText(bundle.getString("RfBeacon.disButton.text"));
                disButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        disButtonActionPerformed();
                    }
                });
                buttonBar.add(disButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 5), 0, 0));

                //---- cancelButton ----
                cancelButton.setText(bundle.getString("RfBeacon.cancel"));
                cancelButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        cancelButtonActionPerformed();
                    }
                });
                buttonBar.add(cancelButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 5), 0, 0));
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);

            //---- label1 ----
            label1.setText(bundle.getString("RfBeacon.label1.text"));
            dialogPane.add(label1, BorderLayout.CENTER);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack must run first so that setLocationRelativeTo can centre the dialog using its final
        // size.
        pack();
        setLocationRelativeTo(getOwner());
    }

    private JPanel dialogPane;
    private JPanel buttonBar;
    private JButton okButton;
    private JButton disButton;
    private JButton cancelButton;
    private JLabel label1;
}
