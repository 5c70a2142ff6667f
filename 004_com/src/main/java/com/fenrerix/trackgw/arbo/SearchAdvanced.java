package com.fenrerix.trackgw.arbo;

import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.trackgw.MyLAF;
import com.fenrerix.trackgw.TrackGW;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Searches the items whose attribute matches a text (searchItemsAdvanced, everything under the
 * user's root), and selects the picked item in the tree, as SearchGUI does for names.
 */
public class SearchAdvanced extends JDialog {
    private static final long serialVersionUID = 1L;

    JTextField attributeTxt = new JTextField(15);
    JTextField valueTxt = new JTextField(15);
    JList<TItem> resultLst = new JList<TItem>(new DefaultListModel<TItem>());

    public SearchAdvanced() {
        super();
        ResourceBundle messages = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setTitle(messages.getString("SearchAdvanced.title"));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel(messages.getString("SearchAdvanced.attribute")));
        top.add(attributeTxt);
        top.add(new JLabel(messages.getString("SearchAdvanced.value")));
        top.add(valueTxt);
        JButton btSearch = new JButton(messages.getString("SearchAdvanced.search"));
        btSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                search();
            }
        });
        top.add(btSearch);
        getRootPane().setDefaultButton(btSearch);
        resultLst.setCellRenderer(new TItemListRenderer());
        resultLst.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        resultLst.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                TItem item = resultLst.getSelectedValue();
                if (!evt.getValueIsAdjusting() && item != null) {
                    ArboNode selNode = Arbo.getArbo().expandToItem(item, null);
                    if (selNode != null)
                        Arbo.getArbo().selectNode(selNode);
                }
            }
        });
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(resultLst), BorderLayout.CENTER);
        MyLAF.updateSize(this);
        setSize(600, 350);
        setLocationRelativeTo(getOwner());
    }

    void search() {
        final String[] criteria = { attributeTxt.getText().trim(), ".*" + valueTxt.getText() + ".*",
                "search_limit", "100" };
        new SwingWorker<List<TItem>, Void>() {
            protected List<TItem> doInBackground() throws Exception {
                return TrackGW.Request.Service.searchItemsAdvanced(criteria, null, null, true);
            }

            protected void done() {
                DefaultListModel<TItem> mod = (DefaultListModel<TItem>) resultLst.getModel();
                mod.removeAllElements();
                try {
                    for (TItem item : get())
                        mod.addElement(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
}
