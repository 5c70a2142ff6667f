package com.fenrerix.trackgw.table;

import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TPlaceholder;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Modal editor of the placeholder that stands in the tree for a module lent to another account:
 * it shows the lent module, renames the placeholder, or gives the module back.
 */
public class LentEditor extends JDialog {
    private static final long serialVersionUID = 1L;
    private ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

    private TPlaceholder lent;
    private JTextField tfName = new JTextField(20);
    private JLabel lbModule = new JLabel();

    public LentEditor(Frame owner) {
        super(owner);
        initComponents();
    }

    public void setLent(TPlaceholder lent) {
        this.lent = lent;
        tfName.setText(lent.name);
        TItem module = lent.linkedItemId == null ? null : Arbo.lookupItemById(lent.linkedItemId, true);
        lbModule.setText(module == null ? String.valueOf(lent.linkedItemId) : ModuleType.getNameForItem(module));
        pack();
    }

    final void okButtonActionPerformed() {
        String name = tfName.getText().trim();
        if (!name.equals(lent.name)) {
            lent.name = name;
            if (TrackGW.Request.Service.updateItem(lent)) {
                ArboNode node = Arbo.lookupNodeById(lent.id);
                if (node != null)
                    Arbo.getArbo().model.nodeChanged(node);
            } else
                TrackGW.Action.Error("Failure", "Operation cannot be completed");
        }
        dispose();
    }

    final void givebackButtonActionPerformed() {
        if (!TrackGW.Request.Service.givebackItem(lent.linkedItemId))
            TrackGW.Action.Error("Failure", "Operation cannot be completed");
        dispose();
    }

    private void initComponents() {
        setTitle(bundle.getString("LentEditor.this.title"));
        // Application-modal: the tree waits until the editor is closed
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel content = new JPanel(new GridLayout(2, 2, 5, 5));
        content.setBorder(new EmptyBorder(12, 12, 12, 12));
        content.add(new JLabel(bundle.getString("LentEditor.name.text")));
        content.add(tfName);
        content.add(new JLabel(bundle.getString("LentEditor.module.text")));
        content.add(lbModule);
        contentPane.add(content, BorderLayout.CENTER);

        JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(bundle.getString("LentEditor.okButton.text"));
        JButton givebackButton = new JButton(bundle.getString("LentEditor.givebackButton.text"));
        JButton cancelButton = new JButton(bundle.getString("LentEditor.cancelButton.text"));
        okButton.addActionListener(e -> okButtonActionPerformed());
        givebackButton.addActionListener(e -> givebackButtonActionPerformed());
        cancelButton.addActionListener(e -> dispose());
        buttonBar.add(okButton);
        buttonBar.add(givebackButton);
        buttonBar.add(cancelButton);
        contentPane.add(buttonBar, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(getOwner());
    }
}
