/*
 * Shows a modal dialog where the user picks a live track duration and a report interval, then
 * builds a "liveTrack" TMessage that the caller reads from the public message field once the
 * dialog is gone. Because the dialog is application modal, showing it blocks the caller until OK
 * or Cancel disposes it. OK fills the message with an end time in epoch seconds and the chosen
 * interval. Cancel sends the same type with no arguments. Closing the window frame leaves message
 * null.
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

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Dialogbox to set the live track duration and interval order.
 */
public class LiveTrack extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Both constructors build the same components. The owner is also used to center the dialog
     * after pack.
     */
    public LiveTrack(Frame owner) {
        super(owner);
        initComponents();
    }

    public LiveTrack(Dialog owner) {
        super(owner);
        initComponents();
    }

    /**
     * Stays null until OK or Cancel runs. Callers can tell three outcomes apart: null for a closed
     * window, empty arguments for Cancel, and two arguments for OK.
     */
    public TMessage message = null;
    
    /**
     * Durations are in minutes and match cbDuration's items by index. The tracks values match
     * cbTrack's items by index and are sent unchanged as the second argument.
     */
    static int[] durations = { 15, 30, 60, 120 };
    static int[] tracks = { 5, 15, 30, 60 };

    /**
     * The end time is the current epoch seconds plus the duration in minutes times 60. For
     * example, index 2 gives 60 minutes, so at 1000 seconds the first argument is "4600". The
     * second argument is tracks[index], so index 0 gives "5".
     */
    final void okButtonActionPerformed() {
        
        // Setup Track protocol message with Live Track mode 
        message = new TMessage();
        message.type = "liveTrack";
        
        // Select Live Track duration and interval depending selected items indexes
        int selectedDuration = cbDuration.getSelectedIndex();
        // getSelectedIndex returns -1 when nothing is selected, so the first entry is used
        // instead.
        if (selectedDuration < 0)
            selectedDuration = 0;
        // This keeps the index inside the array if the combo box ever holds more items than
        // durations has.
        if (selectedDuration >= durations.length)
            selectedDuration = durations.length - 1;

        // The interval index is clamped the same way, against tracks.
        int selectedInterval = cbTrack.getSelectedIndex();
        if (selectedInterval < 0)
            selectedInterval = 0;
        if (selectedInterval >= tracks.length)
            selectedInterval = tracks.length - 1;

        // Add Live Track duration and interval arguments to the protocol message
        message.arguments = new String[] {
                String.valueOf(System.currentTimeMillis() / 1000 + durations[selectedDuration] * 60),
                String.valueOf(tracks[selectedInterval])
        };
        // Disposing the modal dialog unblocks the caller, which then reads message.
        dispose();
    }

    /**
     * The arguments array is empty rather than null, so the receiver gets a valid liveTrack
     * message with no duration or interval.
     */
    final void cancelButtonActionPerformed() {
        // In case of Cancel, Just send an empty protocol message
        message = new TMessage();
        message.type = "liveTrack";
        message.arguments = new String[] {};
        dispose();
    }

    /**
     * Builds the layout. All texts come from the default resource bundle except the combo labels,
     * which are fixed.
     */
    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        label1 = new JLabel();
        cbDuration = new JComboBox();
        label2 = new JLabel();
        cbTrack = new JComboBox();
        buttonBar = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        // ======== this ========
        setTitle(bundle.getString("LiveTrack.this.title"));
        // APPLICATION_MODAL blocks input to every other window of the application while the dialog
        // is shown.
        setModalityType(ModalityType.APPLICATION_MODAL);
        // Closing via the window frame disposes the dialog without calling either handler, so
        // message stays null.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // ======== dialogPane ========
        dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
        dialogPane.setLayout(new BorderLayout());

        // ======== contentPanel ========
        contentPanel.setLayout(new GridBagLayout());
        ((GridBagLayout) contentPanel.getLayout()).columnWidths = new int[] { 0, 60, 0 };
        ((GridBagLayout) contentPanel.getLayout()).rowHeights = new int[] { 0, 0, 0 };
        ((GridBagLayout) contentPanel.getLayout()).columnWeights = new double[] { 0.0, 0.0, 1.0E-4 };
        ((GridBagLayout) contentPanel.getLayout()).rowWeights = new double[] { 0.0, 0.0, 1.0E-4 };

        // ---- label1 ----
        label1.setText(bundle.getString("LiveTrack.label1.text"));
        contentPanel.add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 5), 0, 0));

        // ---- cbDuration ----
        cbDuration.setModel(new DefaultComboBoxModel(new String[] {
                "15'",
                "30'",
                "1h",
                "2h"
        }));
        contentPanel.add(cbDuration, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 0), 0, 0));

        // ---- label2 ----
        label2.setText(bundle.getString("LiveTrack.label2.text"));
        contentPanel.add(label2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 5), 0, 0));

        // ---- cbTrack ----
        cbTrack.setModel(new DefaultComboBoxModel(new String[] {
                "5\"",
                "15\"",
                "30\"",
                "1'"
        }));
        contentPanel.add(cbTrack, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        dialogPane.add(contentPanel, BorderLayout.CENTER);

        // ======== buttonBar ========
        buttonBar.setBorder(new EmptyBorder(12, 0, 0, 0));
        buttonBar.setLayout(new GridBagLayout());
        ((GridBagLayout) buttonBar.getLayout()).columnWidths = new int[] { 0, 85, 0, 0 };
        ((GridBagLayout) buttonBar.getLayout()).columnWeights = new double[] { 1.0, 0.0, 0.0, 1.0 };

        // ---- okButton ----
        okButton.setText(bundle.getString("LiveTrack.okButton.text"));
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                okButtonActionPerformed();
            }
        });
        buttonBar.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 5), 0, 0));

        // ---- cancelButton ----
        cancelButton.setText(bundle.getString("LiveTrack.cancelButton.text"));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        buttonBar.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 5), 0, 0));
        dialogPane.add(buttonBar, BorderLayout.SOUTH);
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack must run first, so the dialog has its final size when setLocationRelativeTo centers
        // it on the owner.
        pack();
        setLocationRelativeTo(getOwner());
    }

    private JPanel dialogPane;
    private JPanel contentPanel;
    private JLabel label1;
    private JComboBox cbDuration;
    private JLabel label2;
    private JComboBox cbTrack;
    private JPanel buttonBar;
    private JButton okButton;
    private JButton cancelButton;
}
