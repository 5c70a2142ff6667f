/*
 * Swing panel that lists the SIM cards, credits, users or LoRa modules in a read-only, sortable
 * table, depending on the StatusPanelType it is built with. refresh() loads the items on a
 * SwingWorker thread and fetches their attributes in batches through processItems. processItem
 * turns each item into a row and appends the item to a parallel list, so row index and item index
 * stay equal. done() installs rows, items and the column names from setupColumns together; those
 * columns must line up with the classes returned by getFieldClass for the typed renderers and
 * sorting to apply. Selecting a row, or a node through selectNode, fills the LoRa network pane,
 * where a new radio choice is confirmed and then sent with an optional reset message.
 */
package com.fenrerix.trackgw.servicemgt;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.TCredit;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TMessage;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TSimCard;
import com.fenrerix.neotrack.dto.TUser;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Panel listing the status of SIM cards, credits, users or LoRa devices
 */
public class StatusPanel extends JPanel implements PanelModule, ListSelectionListener {
    private static final long serialVersionUID = 1L;

    /**
     * Panel texts; initComponents reads the same bundle into its own local variable.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
    DefaultTableModel model;
    StatusPanelType vtype;
    /**
     * Item behind each model row, at the same index as its row in the table model; it is replaced
     * as a whole in refresh().done() together with the data vector.
     */
    Vector<TItem> modelId = new Vector<TItem>();
    private DefaultListSelectionModel smodel;
    /**
     * Network value last handled by the radio buttons or loaded from the device;
     * loraRdActionPerformed compares against it so a repeated click does not send the same request
     * twice.
     */
    String lastLoraNet = "";
    
    /*
     * (non-Javadoc)
     * 
     * @see com.fenrerix.trackgw.PanelModule#activeOnly()
     */
    @Override
    public boolean activeOnly() {
        // Always true for every panel type.
        return true;
    }
    
    /**
     * constructor
     * 
     * @param vtype kind of items listed by the panel
     */
    public StatusPanel(StatusPanelType vtype) {
        initComponents();
        // The anonymous model takes its column classes from getFieldClass, so the sorter compares
        // Date, LimitDate and Credit values by their own compareTo and the renderers registered
        // below are chosen by class.
        model = new DefaultTableModel() {
            private static final long serialVersionUID = 1L;

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return getFieldClass(columnIndex);
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false; // This causes all cells to be not editable
            }
        };
        table.setModel(model);
        table.setAutoCreateRowSorter(true);
        this.vtype = vtype;
        
        // The LoRa pane is shown only for a LORA panel when TrackGW.check("Sm") also holds; for
        // other types the selection handlers still run, but selectItem does nothing for them.
        pnLora.setVisible(vtype == StatusPanelType.LORA && TrackGW.check("Sm"));
        
        smodel = new DefaultListSelectionModel();
        smodel.addListSelectionListener(this);
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Single selection keeps valueChanged and goToSelectedModule working on exactly one row.
        table.setSelectionModel(smodel);

        // Renderers are picked by the column class from getFieldClass; columns without a specific
        // class fall back to ObjectRenderer.
        table.setDefaultRenderer(Object.class, new ObjectRenderer());
        table.setDefaultRenderer(Date.class, new DateRenderer());
        table.setDefaultRenderer(LimitDate.class, new LimitDateRenderer());
        table.setDefaultRenderer(ItemType.class, new TypeRenderer());
        table.setDefaultRenderer(Credit.class, new CreditRenderer());
        
        /* Adds a mouse listener to the table */
        table.addMouseListener(new MouseAdapter() {
            /*
             * (non-Javadoc)
             * 
             * @see
             * java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
             */
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Only a double click navigates; a single click just selects the row and, through
                // valueChanged, updates the LoRa pane.
                if (e.getClickCount() == 2) {
                    goToSelectedModule();
                }
            }        	
        });
    }

    /**
     * Maps the selected view row to its model index, because sorting reorders the view, and
     * expands and selects the matching node in the tree; any exception during the lookup or the
     * tree calls is ignored and the selection is left unchanged.
     */
    protected void goToSelectedModule() {
    	
        int tindex = table.getSelectedRow();
    	if ((tindex = table.convertRowIndexToModel(tindex)) < 0)
    		{
    		return;
    		}
    	
    	try {
	    	// modelId is indexed by model row, so the converted index, not the view index, is the
	    	// right key.
	    	String simID = modelId.get(tindex).id;
	    	ArboNode node = Arbo.getArbo().expandToItem(simID);
	    	Arbo.getArbo().selectNode(node);
    	}
    	catch (Exception e)
    	{
    	}
    }
    
    final void btRefreshActionPerformed(ActionEvent evt) {
        refresh();
    }

    /**
     * Builds the export text from the table model, one line per row, with cells separated by ';'
     * and a newline after the last cell. Rows come out in model order, not in the sorted view
     * order, and values use toString rather than the renderers: dates appear in Date.toString
     * form, credits as "%.2f €", and struck-through names keep their HTML tags.
     */
    final void btCSVExpActionPerformed() {

        int i, j, columnCount = model.getColumnCount();
        int rowCount = model.getRowCount();
        StringBuffer sb = new StringBuffer();
        Object o;

        // Writes the header

        for (i = 0; i < columnCount; i++) {
            sb.append(model.getColumnName(i));
            // Example: three columns give "Name;Credit;Customer" followed by a newline.
            sb.append(i == columnCount - 1 ? '\n' : ';');
        }

        // write the data
        for (i = 0; i < rowCount; i++) {
            for (j = 0; j < columnCount; j++) {
                o = model.getValueAt(i, j);
                // Only String cells are quoted, so a row with "SIM1", a Credit of 150 and a null
                // cell becomes "\"SIM1\";1.50 €;" plus a newline (the decimal separator follows
                // the default locale).
                if (o instanceof String) {
                    sb.append("\"" + o.toString() + "\"");
                } else {
                    sb.append(o == null ? "" : o.toString());
                }
                sb.append(j == columnCount - 1 ? '\n' : ';');
            }
        }

        // The text is built before the dialog opens; if the user cancels, nothing is written.
        JFileChooser fc = new JFileChooser();
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            try {
                // An existing file is overwritten; write errors are reported to the user.
                FileWriter fw = new FileWriter(f);
                try {
                    fw.write(sb.toString());
                } finally {
                    fw.close();
                }

            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "CSV export failed: " + e.getMessage(), "CSV export", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Handles a click on any of the three network radio buttons; the choice is read from the
     * buttons themselves, not from the event.
     */
    final void loraRdActionPerformed() {
    	// The selection maps to a network value: no-network gives "", the second button "ttn" and
    	// the third "objenious".
    	String newNet = rdTTN.isSelected()?"ttn":"";
    	
    	if (rdObjenious.isSelected()) newNet="objenious";
    	
    	// Nothing happens unless a LoRa device is shown and the choice differs from lastLoraNet,
    	// which filters repeated clicks on the already selected button.
    	if (vtype == StatusPanelType.LORA && loraItem != null && !newNet.equals(lastLoraNet))
    	{
    		lastLoraNet = newNet;
    		
    		// get current net
    		String net0 = loraItem.attributes.get("sa.lora.network");
    		// A device without the network attribute counts as registered on no network, so it
    		// matches the no-network button.
    		if (net0 == null) net0 = "";
    		
    		// if they do no match...
    		if (!newNet.equals(net0))
    		{
    			// ask for user confirmation
    			if (TrackGW.Action.Confirm("Change LoRa network", String.format("You are going to register this device  with '%s'. Is this ok ?", newNet)))
    			{
    				// Than do it
    				TrackGW.Request.Service.queryItemsStatus(new String[] {loraItem.id}, "lora-setop="+newNet);
    				
    				// And eventually reset
    				if (cbLoraRst.isSelected())
    				{
    					// The reset message goes from the logged-in user to the device, with no
    					// arguments, and is only sent after the network change request; cbLoraRst
    					// starts checked.
    					TMessage msg = new TMessage();
    					msg.target = loraItem.id;
    					msg.source = TrackGW.Request.User.id;
    					msg.type = "reset";
    					msg.arguments = new String[0];
    					TrackGW.Request.Service.postMessages(new TMessage[] {msg});
    				}
    				
    			}
    			else
    			{
    				// revert change
    				newNet = net0;
    				// Restores the radio buttons from the device attributes. These programmatic
    				// selections fire no action events, so nothing is sent.
    				selectItem(loraItem);
    			}
    		}
   		}

    	// Set on every path, so after a confirmed change the panel treats the new network as
    	// current even before the device attributes are refreshed through updateNode.
    	lastLoraNet = newNet;
    }

    /**
     * Builds the widgets. The layout has three rows: buttons on top, the table in the middle with
     * all the vertical weight, and the LoRa pane below.
     */
    private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		btCSVExp = new JButton();
		btRefresh = new JButton();
		scrollPane1 = new JScrollPane();
		table = new JTable();
		pnLora = new JPanel();
		label1 = new JLabel();
		loraDev = new JLabel();
		rdNoNet = new JRadioButton();
		rdTTN = new JRadioButton();
		rdObjenious = new JRadioButton();
		cbLoraRst = new JCheckBox();
		loraNetGroup = new ButtonGroup();

		//======== this ========
		setLayout(new GridBagLayout());
		((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0, 0};
		((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0, 0};
		((GridBagLayout)getLayout()).columnWeights = new double[] {1.0, 0.0, 0.0, 1.0E-4};
		((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 1.0, 0.0, 1.0E-4};

		//---- btCSVExp ----
		btCSVExp.setText(bundle.getString("SimStatusPanel.btCSVExp.text"));
		btCSVExp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btCSVExpActionPerformed();
			}
		});
		// Column 0 carries the horizontal weight, so the export and refresh buttons in columns 1
		// and 2 are pushed to the right edge.
		add(btCSVExp, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- btRefresh ----
		btRefresh.setText(bundle.getString("SimStatusPanel.btRefresh.text"));
		btRefresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btRefreshActionPerformed(e);
			}
		});
		add(btRefresh, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 0), 0, 0));

		//======== scrollPane1 ========
		{
			scrollPane1.setViewportView(table);
		}
		// The table spans all three columns of row 1, which is the only row with vertical weight,
		// so it takes any extra height.
		add(scrollPane1, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 0), 0, 0));

		//======== pnLora ========
		{
			// Inside the LoRa pane, column 5 is an empty stretch column that pushes the reset
			// checkbox in column 6 to the right.
			pnLora.setLayout(new GridBagLayout());
			((GridBagLayout)pnLora.getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0, 0, 0, 0};
			((GridBagLayout)pnLora.getLayout()).rowHeights = new int[] {0, 0};
			((GridBagLayout)pnLora.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 1.0E-4};
			((GridBagLayout)pnLora.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

			//---- label1 ----
			label1.setText(bundle.getString("SimStatusPanel.label1.text"));
			pnLora.add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 5), 0, 0));

			//---- loraDev ----
			loraDev.setText(bundle.getString("SimStatusPanel.loraDev.text"));
			pnLora.add(loraDev, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 5), 0, 0));

			//---- rdNoNet ----
			rdNoNet.setText(bundle.getString("SimStatusPanel.rdNoNet.text"));
			rdNoNet.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					loraRdActionPerformed();
				}
			});
			pnLora.add(rdNoNet, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 5), 0, 0));

			//---- rdTTN ----
			rdTTN.setText(bundle.getString("SimStatusPanel.rdTTN.text"));
			rdTTN.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					loraRdActionPerformed();
				}
			});
			pnLora.add(rdTTN, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 5), 0, 0));

			//---- rdObjenious ----
			rdObjenious.setText(bundle.getString("SimStatusPanel.rdObjenious.text"));
			// Like the two other buttons, this one reacts to user actions only. The lastLoraNet
			// check in loraRdActionPerformed keeps the request from being repeated.
			rdObjenious.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					loraRdActionPerformed();
				}
			});
			pnLora.add(rdObjenious, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 5), 0, 0));

			//---- cbLoraRst ----
			cbLoraRst.setText(bundle.getString("SimStatusPanel.cbLoraRst.text"));
			// The reset checkbox starts checked, so a confirmed network change is followed by a
			// reset message unless the user unchecks it.
			cbLoraRst.setSelected(true);
			pnLora.add(cbLoraRst, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		}
		add(pnLora, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));

		//---- loraNetGroup ----
		loraNetGroup.add(rdNoNet);
		// Grouping the three radio buttons makes them mutually exclusive, which
		// loraRdActionPerformed relies on when it reads which one is selected.
		loraNetGroup.add(rdTTN);
		loraNetGroup.add(rdObjenious);
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

    /**
     * refresh data
     */
    void refresh() {
        // Loads the data off the event thread and updates the model in done(), which runs on the
        // event thread. rowIds is written by doInBackground and read by done(), so the rows and
        // the items behind them are installed together.
        new SwingWorker<Vector<Vector<Object>>, Void>() {
            Vector<TItem> rowIds = new Vector<TItem>();

            @SuppressWarnings("unchecked")
			@Override
            protected void done() {
                Vector<Vector<Object>> data;
                try {
                    // If loading failed, the table is emptied rather than left with stale rows;
                    // modelId is still replaced below.
                    data = get();
                } catch (Exception e) {
                    data = new Vector<Vector<Object>>();
                }
                Vector<String> names = new Vector<String>();
                // The column names are rebuilt on every refresh, because setupColumns depends on
                // the panel type and on the TrackGW.check("As") result.
                int sortfield = setupColumns(names);
                modelId = rowIds;
                model.setDataVector(data, names);
                List<RowSorter.SortKey> list = new ArrayList<RowSorter.SortKey>();
                list.add(new RowSorter.SortKey(sortfield, SortOrder.ASCENDING));
                // The default sort is applied after the data is replaced, so new rows are ordered
                // on the column chosen by setupColumns.
                table.getRowSorter().setSortKeys(list);
                super.done();
            }

			@Override
            protected Vector<Vector<Object>> doInBackground()
                    throws Exception {
                // Fetches the items for the panel type, then feeds them into processItems in
                // batches of 50 so each attribute request covers at most 50 ids.
                Vector<Vector<Object>> ddata = new Vector<Vector<Object>>();
                List<TItem> items;
                int counter;
                Hashtable<String, TItem> table = new Hashtable<String, TItem>();
                counter = 0;
                Vector<TItem> lmodelId = new Vector<TItem>();

                TItem proto = null;
                // SIM, CREDIT and USERS use a prototype of the wanted item class to get every item
                // of that kind under the root; LORA has no prototype and falls through to the
                // search below.
                switch (vtype) {
                    case SIM:
                        proto = new TSimCard();
                        break;
                    case CREDIT:
                        proto = new TCredit();
                        break;

                    case USERS:
                        proto = new TUser();
                        break;

                    default:
                        break;
                }

                if (proto != null) {
                    items = TrackGW.Request.Service.getAllItems(TrackGW.Request.Root.id, proto, false);
                } else if (vtype == StatusPanelType.LORA) {
                    // LoRa modules are found by an advanced search on the LoRa id attribute, with
                    // the search given as name and value entries in one array.
                    String[] search_mlora = { "sa.id.lora.id", "941673.*",  "search_limit", "0"};
                    items = TrackGW.Request.Service.searchItemsAdvanced(search_mlora, null, null, false);
                }
                else items = null;
                
                // A null result becomes an empty list, so the final flush still runs and the table
                // ends up empty.
                if (items == null) {
                    items = new ArrayList<TItem>();
                }

                // Example: 120 items flush at the 50th and 100th items, and the last 20 are
                // flushed after the loop. Items sharing an id within one batch collapse to the
                // last one put.
                for (TItem item:items) {
                    table.put(item.id, item);
                    if (++counter >= 50) {
                        counter = 0;
                        processItems(table, ddata, lmodelId);
                    }
                }
                processItems(table, ddata, lmodelId);
                // The items are kept with the worker; done() installs them as modelId together
                // with the matching rows.
                rowIds = lmodelId;
                return ddata;
            }
        }.execute();
    }

    /**
     * Fetches the attributes of the buffered items, adds their rows and clears the buffer.
     * 
     * @param table buffered items by id
     * @param ddata rows of the table
     * @param lmodelId items of the rows
     */
    final void processItems(Hashtable<String, TItem> table, Vector<Vector<Object>> ddata, Vector<TItem> lmodelId) {
        // One attribute request per batch; att.get returns null for an id with no entry, and
        // processItem accepts null attributes.
        Map<String, Map<String, String>> att = TrackGW.Request.Service.getItemsAttributes(table.keySet().toArray(new String[0]));
        TItem ite;
        // Hashtable enumeration order is not insertion order, so rows within a batch may differ
        // from the service order; the sort set in done() orders the view.
        for (Enumeration<TItem> e = table.elements(); e.hasMoreElements();) {
            ite = e.nextElement();
            processItem(ite, att.get(ite.id), ddata, lmodelId);
        }
        // Clearing the buffer lets the caller reuse it for the next batch.
        table.clear();
    }

    /**
     * Adds the column names in the order processItem fills each row and returns the model index of
     * the column to sort on at first; that index is 1 unless changed below.
     */
    protected int setupColumns(Vector<String> names) {
        int order = 1;
        names.add("Name");
        switch (vtype) {
            case SIM:
                names.add("ICCID");
                names.add("MSISDN");
                names.add("PUK");
                if (TrackGW.check("As")) {
                    names.add("State");
                    names.add("Contract date");					
                }
                names.add("Delivery date");
                names.add("Last checked");
                names.add("Subscription end");
                names.add("Amount due");
                if (TrackGW.check("As")) {
                    names.add("Customer");
                    names.add("Tracking");
                    names.add("Plan");
                    names.add("Profile");
                }
                // With "As" the header is Name, ICCID, MSISDN, PUK, State, Contract date, Delivery
                // date, Last checked, Subscription end, Amount due, Customer, Tracking, so index
                // 11 is Tracking; without it, index 7 is Amount due.
                order = TrackGW.check("As")?11:7;
                break;

            case CREDIT:
                names.add("Credit");
                if (TrackGW.check("As")) {
                    names.add("Customer");
                }
                break;

            case USERS:
                names.add("Level");
                names.add("Last login");
                names.add("EMail");
                break;

            case LORA:
                names.add("Type");
                names.add("Lora ID");
                names.add("Handler");
                names.add("Subscription end");
                names.add("Last rx");
                // Index 2 is the Lora ID column (Name, Type, Lora ID, ...).
                order = 2;
                break;

            default:
                break;
        }
        return order;
    }

    /**
     * Returns the class used to render and sort a column.
     * 
     * @param columnIndex column index
     * @return class of the column values
     */
    protected Class<?> getFieldClass(int columnIndex) {
        switch (vtype) {
            case SIM:
                // Indexes follow setupColumns: with "As", the State and Contract date columns
                // shift Delivery date to 6 and Amount due to 9; without "As", Delivery date is at
                // 4 and Amount due at 7.
                if (TrackGW.check("As")) { // with status
                	switch(columnIndex) {
                	case 5: return Date.class;
                	case 6: return Date.class;
                	case 7: return Date.class;
                	case 8: return LimitDate.class;
                	case 9: return Credit.class;
                	}
                } else { // without status
                	switch(columnIndex) {
                	case 4: return Date.class;
                	case 5: return Date.class;
                	case 6: return LimitDate.class;
                	case 7: return Credit.class;
                	}
                }
                break;
            case CREDIT:
                switch(columnIndex) {
                case 1: return Credit.class;
                }
                break;
            case USERS:
                switch(columnIndex) {
                case 2: return Date.class;
                }
                break;
                
            case LORA:
                switch(columnIndex) {
                case 1: return ItemType.class;
                case 4: return LimitDate.class;
                case 5: return Date.class;
                }
                break;

            default:
                break;
        }
        return Object.class;
    }

    /**
     * Builds one row for an item from its own fields and from the fetched attribute map, which may
     * be null. An item of the wrong class for the panel type is skipped before anything is added,
     * so modelData and modelId2 stay the same length.
     */
    protected void processItem(TItem item, Map<String, String> attributes, Vector<Vector<Object>> modelData, Vector<TItem> modelId2) {
        Vector<Object> line = new Vector<Object>();
        String status = null; // customer
        String statusType = null;
        char sStatus;

        /* Read the customer and the status */
        status = attributes == null ? null : attributes.get("sa.info.customer");
        statusType = (attributes == null ? null : attributes.get("sa.status.status"));
        // Only the first character of the status attribute matters; a missing or empty status
        // becomes '-'.
        sStatus = (statusType == null || statusType.length() <= 0) ? '-' : statusType.charAt(0);

        // Status 'H' strikes the name through with HTML; the same code also stops LimitDate
        // coloring and sorts those dates after all others.
        line.add((sStatus == 'H') ? "<html><s>"+item.name+"</s></html>":item.name);
        long date; 
        switch (vtype) {

            case SIM:
                if(!(item instanceof TSimCard)) return;
                TSimCard sim = (TSimCard) item;

                line.add(sim.ccid);
                line.add(sim.phoneNumber);
                line.add(sim.pukCode);
                if (TrackGW.check("As")) {
                    // The low 8 bits pick the state name and bit 0x100 adds a flag; example: 0x102
                    // gives "Active/No SMS", and a code with no entry shows "Unknown".
                    String statusFld = simStates.get(sim.simState & 0xff);
                    if (statusFld != null && (sim.simState & 0x100) != 0) {
                        statusFld = statusFld + "/No SMS";
                    }
                    line.add(statusFld == null ? "Unknown" : statusFld);
                    line.add(sim.billDate);
                }

                // Dates are stored as milliseconds; a value of 0 leaves the cell null, which
                // DateRenderer and LimitDateRenderer show as "N/A".
                date = attributes == null ? 0 : Utilities.parseLong(attributes.get("sa.info.shipDate"), 0L);
                line.add(date == 0 ? null : new Date(date));
                line.add(sim.lastChecked);
                date = attributes == null ? 0 : Utilities.parseLong(attributes.get("sa.subscription.maintenanceEnd"), 0L);
                line.add(date == 0 ? null : new LimitDate(date, sStatus));

                int amount=0;
                // Sums the first nine report unit counters.
                for (int i=0; i<9; i++) amount += sim.reportUnits[i];

                // The sum is stored negated, so any amount due renders in red; example: counters
                // totalling 250 give Credit(-250), shown as "-2.50 €".
                line.add(new Credit(-amount));

                line.add(status == null ? "N/A" : status);
                // Tracking is "Active" when the push status attribute parses to a non-zero value;
                // missing attributes give "Inactive".
                line.add((attributes != null && (Utilities.parseInt(attributes.get("sa.push.status"), 0)) != 0) ? "Active" : "Inactive");
                status = attributes == null ? null : attributes.get("sa.simcard.billplan");
                line.add(status == null ? "Default" : status);

                status = attributes == null ? null : attributes.get("sa.status.profile");
                line.add(status == null ? "" : status);
                break;

            case CREDIT:
                if (!(item instanceof TCredit)) return;
                TCredit cred = (TCredit) item;
                // Remaining credit in hundredths; example: 5000 total and 1250 used give 3750,
                // shown as "37.50 €".
                int left = cred.totalUnits - cred.usedUnits;
                line.add(new Credit(left));
                line.add(status == null ? "N/A" : status);
                break;

            case USERS:
                if (!(item instanceof TUser)) return;
                TUser user = (TUser) item;
                line.add(user.levelName);
                line.add(user.lastLogin);
                line.add(user.email);
                break;

            case LORA:
                if (!(item instanceof TModule)) return;
                TModule module = (TModule)item;
                
                // The Type cell wraps the module so the column shows its type name with an icon
                // and sorts by icon type.
                line.add(new ItemType(module));
                // The LoRa id and network come from the module's own attribute map, while the
                // subscription end and last reception come from the fetched attributes.
                line.add( module.attributes.get("sa.id.lora.id"));
                line.add( module.attributes.get("sa.lora.network"));
                date = attributes == null ? 0 : Utilities.parseLong(attributes.get("sa.subscription.loraEnd"), 0L);
                line.add(date == 0 ? null : new LimitDate(date, sStatus));
                date = attributes == null ? 0 : Utilities.parseLong(attributes.get("sa.lora.lastRx"), 0L);
                line.add(date == 0 ? null : new Date(date));
                break;
        }

        // Row and item are appended together; valueChanged and goToSelectedModule depend on the
        // shared index.
        modelData.add(line);
        modelId2.add(item);

    }


    /******************************************************************************************************************************************************
     * implementation of PanelModule interface
     *****************************************************************************************************************************************************/

    @Override
    public Icon getIcon() {

        Icon icon = null;

        switch (vtype) {
            case SIM: icon = ImageLoader.createImageIcon("simcard.png"); break;
            case CREDIT: icon = ImageLoader.createImageIcon("Money.png"); break;
            case USERS: icon = ImageLoader.createImageIcon("buste.png"); break;
            case LORA: icon = ImageLoader.createImageIcon("balora_blue_20.png"); break;
            default: break;
        }

        return icon;

    }

    @Override
    public String getTitle() {
        switch (vtype) {
            case SIM: return bundle.getString("SimPanel.Title");
            case CREDIT: return bundle.getString("CreditPanel.Title");
            case USERS: return bundle.getString("UserEdit.Title");
            case LORA: return bundle.getString("LoraEdit.Title");
            default: return "Unspecified";
        }

    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public double getViewRatio() {
        return 0.0d;
    }

    @Override
    public boolean isTableBased() {
        return false;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void checkNode(ArboNode node) {
        
    }

    @Override
    public void uncheckNode(ArboNode node) {
        
    }
    
    @Override
	public void selectNode(ArboNode node) {
		// Clearing the table selection first keeps a stale highlighted row from disagreeing with
		// the node now shown in the LoRa pane.
		table.clearSelection();
		if (node != null)
			selectItem(node.item);
		else
			selectItem(null);
	}

    // LoRa device currently shown in the LoRa panel
	TItem loraItem = null;
	
	/**
	 * Fills the LoRa pane from an item; for other panel types it does nothing. Only a module with
	 * a non-empty LoRa id becomes loraItem; any other item, or null, shows "-" and leaves no
	 * device for the radio buttons to act on.
	 */
	private void selectItem(TItem item) 
	{
    	if (vtype == StatusPanelType.LORA)
    	{
    		// The programmatic selections below fire no action events, so they never reach
    		// loraRdActionPerformed; loraItem is only set once the radio buttons match the device.
    		loraItem  = null;
    		loraNetGroup.clearSelection();
    		
    		// A null item is treated like an item without a LoRa id.
    		String inf = (item == null)?null:item.attributes.get("sa.id.lora.id");
        	if (item instanceof TModule && inf != null && inf.length() > 0)
        	{
        		loraDev.setText(ModuleType.getNameForItem(item));
        		
        		String net = item.attributes.get("sa.lora.network");
        		if (net == null) net = "";
        		
        		// Exactly one of the three comparisons is true for the known values, so it selects
        		// the matching button; any other network value leaves all three unselected after
        		// the clearSelection above.
        		loraNetGroup.setSelected(rdNoNet.getModel(), net.equals(""));
        		loraNetGroup.setSelected(rdTTN.getModel(), net.equals("ttn"));
        		loraNetGroup.setSelected(rdObjenious.getModel(), net.equals("objenious"));
        		
        		loraItem = item;
        		lastLoraNet = net;
        	}
        	else
        	{
        		loraDev.setText("-");
        	}
    	}
	}
	
	@Override
	public void updateNode(ArboNode node) {
		// Only an update for the device currently shown re-reads its attributes, for example after
		// a network change was applied.
		if (loraItem != null && node.item.id.equals(loraItem.id))
		{
			selectItem(node.item);
		}
	}
	
	@Override
	public void overrideTableFields(Vector<String> fields,
			Vector<ModuleInfo> datad, boolean filter, boolean showAll) {}

	@Override
	public void tableSelect(ModuleInfo mi, RowInfo row) {}
	
	@Override
    public void selectPanel(PanelModule module) {
        // Data is loaded only when this panel itself is selected, not at construction.
        if(module == this) {
            refresh();
        }
    }
	
	@Override
    public void valueChanged(javax.swing.event.ListSelectionEvent e) {
		
        // Fires on every selection change, including the clearing done by setDataVector; only a
        // single selected row updates the LoRa pane.
        if (table.getSelectedRowCount() == 1) {
            int tindex = table.getSelectedRow();
            if ((tindex = table.convertRowIndexToModel(tindex)) < 0)
            {
        		return;
            }
			// modelId is indexed by model row, so the converted index picks the item behind the
			// clicked row even when the view is sorted.
			selectItem(modelId.get((tindex)));	
        }
    }
    
    // variables set by JFormDesigner
    private JButton btCSVExp;
    private JButton btRefresh;
    private JScrollPane scrollPane1;
    JTable table;
    private JPanel pnLora;
    private JLabel label1;
    private JLabel loraDev;
    private JRadioButton rdNoNet;
    private JRadioButton rdTTN;
    private JRadioButton rdObjenious;
    private JCheckBox cbLoraRst;
    private ButtonGroup loraNetGroup;
    // variables

	static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
	String levels[] = new String[] {"Super","Administrator","Manager","Operator","User","Viewer"};
	/**
	 * State names keyed by the low byte of a SIM state code; processItem reads it.
	 */
	public static Hashtable<Integer, String> simStates = new Hashtable<Integer, String>();
	static {
		simStates.put(2, "Active");
		simStates.put(4, "Canceled");
		simStates.put(0, "Closed");
		simStates.put(3, "Suspended");
		simStates.put(1, "Test");
	}

	/**
	 * Kind of items listed by the panel
	 */
	public enum StatusPanelType { SIM, CREDIT, USERS, LORA };
	
	/**
	 * This extension of Date allows to render in red expired or
	 * almost expired dates depending on a 'status' code.
	 *
	 */
	static class LimitDate extends Date { 
		/**
		 * First character of the item's status; 'H' changes both sorting and coloring.
		 */
		char status;
		private static final long serialVersionUID = 1L;
		
		public LimitDate(long time, char status) {
			super(time);
			this.status = status;
		}
		
		@Override
		public int compareTo(Date date) {
			// Dates with status 'H' sort after all others whatever their time, and plain time
			// comparison applies only when both or neither have 'H'; comparing with an ordinary
			// Date also uses the time alone.
			if (date instanceof LimitDate) {
				LimitDate lt = (LimitDate)date;
				if (status == 'H'){
					if (lt.status != 'H') return 1;
				}
				else
				{
					if (lt.status == 'H') return -1;
				}
			}
			return super.compareTo(date);
		}
	}
	
	/**
	 * Icon item.
	 *
	 */
	static class ItemType implements Comparable<ItemType> {
		private TItem item;
		private String type;
		private String iconType;
		
		public ItemType(TItem item) {
			super();
			this.item = item;
			// Type name and icon key are computed once per row, so sorting does not query
			// ModuleType again.
			type = ModuleType.getTypeForItem(this.item);	
			iconType = ModuleType.getIconTypeForItem(this.item);
		}
		
		public Icon getIcon() {
			return ModuleType.getIconForItem(item);
		}
		
		public String getType() {
			return type;
		}
		
		@Override
		public int compareTo(ItemType i2) {
			// Sorting the Type column groups rows by icon key, not by the displayed type name.
			return iconType.compareTo(i2.iconType);
		}
		
	}
		
	/**
	 * Object type for sorting
	 */
	static class Credit implements Comparable<Credit> {
		public int value;

		public Credit(int value) {
			super();
			this.value = value;
		}

		@Override
		public int compareTo(Credit o) {
			// Plain numeric ordering: Credit(-250) sorts before Credit(100).
			return o.value > value ? -1 : o.value < value ? 1 : 0;
		}

		@Override
		public String toString() {
			// Value is in hundredths: 1234 prints as "12.34 €", with the decimal separator of the
			// default locale.
			return String.format("%.2f €", value * 0.01);
		}
		
	}


	/**
	 * 
	 * Renders object using toString. Just sets a background color.
	 *
	 */
	static class ObjectRenderer extends JLabel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		/**
		 * Even rows white, odd rows light blue, and the selected row has its own color whatever
		 * its parity.
		 */
		static Color EvenRows = new Color(255,255,255);
	    static Color OddRows = new Color(240,240,255);
	    static Color SelRows = new Color(192,255,48);

	    public Component getTableCellRendererComponent(JTable table, Object obj,
	            boolean isSelected, boolean hasFocus, int r, int c) {
	        // r is the view row index, so the stripes stay alternating after sorting.
	        setBackground(isSelected?SelRows:( ( r&1 ) == 1 ? OddRows : EvenRows));
	        setOpaque(true);
	        showValue(obj);
	        return this;
	    }
	    
	    protected void showValue(Object obj) {
	        setText(obj == null ? "" : obj.toString());
	    }
	}
	
	static class DateRenderer extends ObjectRenderer {
		private static final long serialVersionUID = 1L;

		protected void showValue(Object obj) {
	        // Null cells show "N/A"; dates use the shared two-digit day/month/year pattern.
	        setText(obj == null ? "N/A" : StatusPanel.sdf.format((Date)obj));
	    }
	}
	
	static class CreditRenderer extends ObjectRenderer {
		private static final long serialVersionUID = 1L;

		protected void showValue(Object obj) {
			// A null cell counts as 0 and shows "N/A" uncolored; only negative values are wrapped
			// in bold red HTML.
			int v = obj==null?0:((Credit)obj).value;
			String s = obj == null ? "N/A" : String.format("%.2f €", v * 0.01);
			if (v < 0) s = "<html><b><font color=\"#ff0000\">"+s+"</font></b></html>";
			setText(s);
	    }
	}
	
	static class TypeRenderer extends ObjectRenderer {
		private static final long serialVersionUID = 1L;

		protected void showValue(Object obj) {
	        // Assumes a non-null ItemType; processItem always stores one in the LORA Type column.
	        setIcon(((ItemType)obj).getIcon());
	        setText(((ItemType)obj).getType());
	    }
	}

	static class LimitDateRenderer extends ObjectRenderer {
		private static final long serialVersionUID = 1L;
		
		/**
		 * A date already past is red, a date within the next 31 days (31 × 86 400 000 ms from now)
		 * is orange, and later dates are plain; dates with status 'H' are never colored.
		 */
		protected void showValue(Object obj) {
			String value = "N/A";
			if (obj != null) {
				Date now = new Date();
				LimitDate mdate = (LimitDate)obj;
				value = StatusPanel.sdf.format(mdate);
				if (mdate.status != 'H') {
					if (mdate.before(now)) {
						value = "<html><b><font color=\"#FF0000\">"+value+"</font></b></html>";
					} else
					if (mdate.before(new Date(now.getTime() + 31L * 24L * 60L * 60L * 1000L))) {
						value = "<html><b><font color=\"#FF8000\">"+value+"</font></b></html>";
					}
				}
			}
	        setText(value);
	    }
	}
}
