package com.fenrerix.trackgw.table;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog in which the user checks the columns to show or export. The checks are made in
 * the given model; after setVisible returns, save tells whether OK was pressed and reset whether
 * the default columns were asked for.
 */
public class TableColumnSelectDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    public boolean save = false;
    public boolean reset = false;

    private JTable fields;

    public TableColumnSelectDialog(Dialog owner) {
        super(owner);
        initComponents();
    }

    public void setModel(FieldListTableModel model) {
        fields.setModel(model);
        // Widths as in the export dialog, set after setModel because it rebuilds the columns
        fields.getColumnModel().getColumn(0).setMinWidth(30);
        fields.getColumnModel().getColumn(0).setMaxWidth(30);
        fields.getColumnModel().getColumn(1).setPreferredWidth(150);
        fields.getColumnModel().getColumn(1).setMinWidth(50);
        fields.getColumnModel().getColumn(2).setMinWidth(100);
        fields.getColumnModel().getColumn(2).setMaxWidth(100);
        fields.getColumnModel().getColumn(3).setPreferredWidth(300);
    }

    final void close(boolean save, boolean reset) {
        // A check box still being edited keeps its last state
        if (fields.isEditing())
            fields.getCellEditor().stopCellEditing();
        this.save = save;
        this.reset = reset;
        dispose();
    }

    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
        setTitle(bundle.getString("TableColumnSelectDialog.this.title"));
        // Application-modal, so the caller blocks until the dialog is closed and can then read
        // save and reset.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel dialogPane = new JPanel(new BorderLayout());
        dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
        fields = new JTable();
        JScrollPane scroll = new JScrollPane(fields);
        scroll.setPreferredSize(new Dimension(600, 400));
        dialogPane.add(scroll, BorderLayout.CENTER);

        JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(bundle.getString("TableColumnSelectDialog.okButton.text"));
        JButton resetButton = new JButton(bundle.getString("TableColumnSelectDialog.resetButton.text"));
        JButton cancelButton = new JButton(bundle.getString("TableColumnSelectDialog.cancelButton.text"));
        okButton.addActionListener(e -> close(true, false));
        resetButton.addActionListener(e -> close(false, true));
        cancelButton.addActionListener(e -> close(false, false));
        buttonBar.add(okButton);
        buttonBar.add(resetButton);
        buttonBar.add(cancelButton);
        dialogPane.add(buttonBar, BorderLayout.SOUTH);

        contentPane.add(dialogPane, BorderLayout.CENTER);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(getOwner());
    }
}
