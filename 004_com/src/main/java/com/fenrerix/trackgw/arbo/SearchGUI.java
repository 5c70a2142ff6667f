/*
 * Modal search dialog over the arbo tree. Each key release in the text field hands this Runnable
 * to OnceScheduler under the key "searchItems". run then moves to the Swing thread and starts a
 * Searcher only when the text differs from the last search. Searcher fills the result list and
 * releases the key. Picking a result expands the tree to that item and selects its node. The
 * advanced button only sets a flag and closes.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.common.OnceScheduler;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.trackgw.MyLAF;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SearchGUI extends JDialog implements Runnable {
    
    private static final long serialVersionUID = 1L;
    private TItemListRenderer render = new TItemListRenderer(); 
    
    /**
     * Starts as null, so the first run always searches, even for an empty field, since
     * "".equals(null) is false.
     */
    String lastSearchString = null;
    
    /**
     * Set only by the advanced button and never reset. It stays readable after the dialog is
     * disposed.
     */
    public boolean advancedSearch = false;
    
    public SearchGUI() {
        super();
        initComponents();
        MyLAF.updateSize(this);
        // Searcher casts the list model to DefaultListModel, so the list must keep this model
        // type. initComponents must run first because it creates resultLst.
        DefaultListModel lm = new DefaultListModel();
        resultLst.setModel(lm);
        resultLst.setCellRenderer(render);
    }
    
    /**
     * Fires on every released key, including arrows and modifiers. Unchanged text is filtered
     * later in run.
     */
    final void searchTxtKeyReleased() {
        OnceScheduler.trigger("searchItems", this, 0L,false);
    }
    
    final void resultLstValueChanged(ListSelectionEvent evt) {
        // Skips the intermediate events of a selection still being adjusted.
        if( ! evt.getValueIsAdjusting()) {
            // Null when the selection is cleared, for example when Searcher.done resets the list.
            TItem item = resultLst.getSelectedValue();
            if( item != null ) {
                // Only selects the node when expandToItem finds one. A null result leaves the tree
                // unchanged.
                ArboNode selNode = 
                    Arbo.getArbo().expandToItem(item,null);
                
                if( selNode != null )
                    Arbo.getArbo().selectNode(selNode);
            }    
        }        
    }
    
    final void btAdvancedActionPerformed() {
        advancedSearch = true;
        dispose();
    }


    private void initComponents() {
        
        ResourceBundle messages = 
            ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
        
        searchTxt = new JTextField();
        btAdvanced = new JButton();
        scrollPane1 = new JScrollPane();
        resultLst = new JList<TItem>();
        
        // ======== this ========
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setTitle(messages.getString("SearchGUI.Search"));
        setAlwaysOnTop(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();
        // Column 0 (the text field) and row 1 (the result list) carry the weight, so resizing
        // stretches the field and the list. The button column and top row keep their preferred
        // size.
        contentPane.setLayout(new GridBagLayout());
        ((GridBagLayout)contentPane.getLayout()).columnWidths = new int[3];
        ((GridBagLayout)contentPane.getLayout()).rowHeights = new int[3];
        ((GridBagLayout)contentPane.getLayout()).columnWeights = new double[] {1.0, 0.0, 1.0E-4};
        ((GridBagLayout)contentPane.getLayout()).rowWeights = new double[] {0.0, 1.0, 1.0E-4};
        
        // ---- searchTxt ----
        searchTxt.setColumns(20);
        searchTxt.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                searchTxtKeyReleased();
            }
        });
        contentPane.add(searchTxt, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 5), 0, 0));
        
        // ---- btAdvanced ----
        btAdvanced.setText(messages.getString("SearchGUI.Advanced"));
        btAdvanced.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/BtnAddMark.png")));
        btAdvanced.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                btAdvancedActionPerformed();
            }
        });
        contentPane.add(btAdvanced, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 5, 0), 0, 0));
        
        // ======== scrollPane1 ========
        
        // ---- resultLst ----
        resultLst.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        resultLst.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                resultLstValueChanged(e);
            }
        });
        scrollPane1.setViewportView(resultLst);
        
        // Spans both columns so the list lies under the text field and the button.
        contentPane.add(scrollPane1, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        setSize(400,300);
        setLocationRelativeTo(getOwner());
    }

    public void run() {
        // The scheduler may call run off the Swing thread. invokeLater keeps all reads of the text
        // field and the start of the worker on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String searchString = searchTxt.getText();
                if( searchString.equals(lastSearchString)) { 
                    // No Searcher will run to release the key, so it is released here before
                    // returning.
                    OnceScheduler.release("searchItems");
                    return;
                }
                lastSearchString = searchString;
                // A fresh worker is made each time because a SwingWorker can execute only once.
                Searcher s = new Searcher(SearchGUI.this,searchString);
                s.execute();
            }
        });
    }
    
    
    JTextField searchTxt;
    private JButton btAdvanced;
    private JScrollPane scrollPane1;
    /**
     * Package-visible so Searcher can fill and clear it.
     */
    JList<TItem> resultLst;
}
