/*
 * Shows a modal dialog that asks for one of six durations and, on OK, stores a "timedOff" message
 * whose single argument is the resulting end time. Cancelling or closing the window leaves the
 * public message field null. The combo box items line up by index with the durations table, and
 * the OK handler turns the selected index into minutes and adds them to the current time.
 * initComponents builds the label, the combo box and a two-button bar from the language resource
 * bundle.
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
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class TimedOff extends JDialog {
    private static final long serialVersionUID = 1L;

    public TimedOff(Frame owner) {
        super(owner);
        initComponents();
    }

    public TimedOff(Dialog owner) {
        super(owner);
        initComponents();
    }

    /**
     * Null unless OK was pressed, so a null value tells the caller that nothing should be sent.
     */
    public TMessage message = null;
    /**
     * Durations are in minutes and follow the same order as the combo box items (30', 1h, 6h, 12h,
     * 24h, 48h). Both lists must change together.
     */
    static int durations[] = {30, 60, 360, 720, 1440, 2880};

    final void okButtonActionPerformed() {
        message = new TMessage();
        message.type = "timedOff";

        // getSelectedIndex returns -1 when nothing is selected. The clamp turns that into index 0
        // (30 minutes), and an index past the end becomes the last entry.
        int index = cbDuration.getSelectedIndex();
        if (index < 0) index = 0;
        if (index >= durations.length) index = durations.length - 1;

        // end time in epoch seconds; durations are in minutes
        message.arguments = new String[1];
        // For example, at a current time of 1,000,000 seconds with index 2, the result is
        // 1,000,000 + 60 × 360 = 1,021,600.
        message.arguments[0] = String.valueOf(System.currentTimeMillis() / 1000L + 60 * durations[index]);
        dispose();
    }

    /**
     * Only disposes the dialog, leaving message null.
     */
    final void cancelButtonActionPerformed() {
        dispose();
    }

    /**
     * Builds the dialog from the bundle, and getString throws MissingResourceException for any key
     * that is absent. The combo box items set here must stay in step with durations.
     */
    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
        dialogPane = new JPanel();
        contentPanel = new JPanel();
        label1 = new JLabel();
        cbDuration = new JComboBox<String>();
        buttonBar = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        //======== this ========
        setTitle(bundle.getString("TimedOff.this.title"));
        // Application modality makes showing the dialog block until OK, cancel or closing the
        // window disposes it.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // Closing from the title bar disposes the dialog without setting message, so it acts like
        // cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                // Column 1, which holds the combo box, is at least 60 pixels wide. The tiny
                // weights on the last column and row take up any spare space.
                contentPanel.setLayout(new GridBagLayout());
                ((GridBagLayout) contentPanel.getLayout()).columnWidths = new int[]{0, 60, 0};
                ((GridBagLayout) contentPanel.getLayout()).rowHeights = new int[]{0, 0};
                ((GridBagLayout) contentPanel.getLayout()).columnWeights = new double[]{0.0, 0.0, 1.0E-4};
                ((GridBagLayout) contentPanel.getLayout()).rowWeights = new double[]{0.0, 1.0E-4};

                //---- label1 ----
                label1.setText(bundle.getString("TimedOff.label1.text"));
                contentPanel.add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 5), 0, 0));

                //---- cbDuration ----
                cbDuration.setModel(new DefaultComboBoxModel<String>(new String[]{
                        "30'",
                        "1h",
                        "6h",
                        "12h",
                        "24h",
                        "48h"
                }));
                // The combo box sits in column 1 beside the label, with no right inset because it
                // is the last component in the row.
                contentPanel.add(cbDuration, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(12, 0, 0, 0));
                // Equal weights on the outer columns 0 and 3 centre the OK and cancel buttons, and
                // the OK column is at least 85 pixels wide.
                buttonBar.setLayout(new GridBagLayout());
                ((GridBagLayout) buttonBar.getLayout()).columnWidths = new int[]{0, 85, 0, 0};
                ((GridBagLayout) buttonBar.getLayout()).columnWeights = new double[]{1.0, 0.0, 0.0, 1.0};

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

                //---- cancelButton ----
                cancelButton.setText(bundle.getString("TimedOff.cancelButton.text"));
                cancelButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        cancelButtonActionPerformed();
                    }
                });
                buttonBar.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 5), 0, 0));
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // pack runs before setLocationRelativeTo so that the dialog is centred on its owner using
        // its final size.
        pack();
        setLocationRelativeTo(getOwner());
    }

    private JPanel dialogPane;
    private JPanel contentPanel;
    private JLabel label1;
    private JComboBox cbDuration;
    private JPanel buttonBar;
    private JButton okButton;
    private JButton cancelButton;
}
