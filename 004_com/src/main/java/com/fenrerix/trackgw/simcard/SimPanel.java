/*
 * Swing panel that shows the SIM card picked in the tree: its identifiers, state, remaining data
 * and SMS allowance bars, extra charges, linked modules, credit choice and a billing table, plus
 * an admin menu that sends status commands to the service. selectNode is the central refresh; it
 * runs on tree selection, from updateNode, and after a successful edit. It fills every label, bar,
 * button, the table model and the credit combo from the node it stores in cnode. Every action
 * handler works on that stored cnode and does nothing while it is null. The locating and
 * fillingCredit flags stop clicks and programmatic selections from re-entering, and mapOverlays
 * holds locate results that are drawn only while this panel is the active one.
 */
package com.fenrerix.trackgw.simcard;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.MyJLabel;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.client.TrackServiceException;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TSimCard;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.Arbo;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.arbo.ArboNodeSimcard;
import com.fenrerix.trackgw.map.MapObjectSet;
import com.fenrerix.trackgw.map.engines.MarkerNameRenderer;
import com.fenrerix.trackgw.servicemgt.StatusPanel;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Acts as a PanelModule, so the host calls selectNode, updateNode and selectPanel on it; the
 * table, check and view hooks further down are no-ops or fixed values.
 */
public class SimPanel extends JPanel implements PanelModule {
	private static final long serialVersionUID = 1L;
	/**
	 * Per-instance message bundle, used for the title, labels, the duplicate-CCID warning and the
	 * "remaining" suffix on the bars.
	 */
	ResourceBundle bundle = java.util.ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	/**
	 * Currently shown SIM node, or null when the selection is not a SIM card; selectNode sets it
	 * and every handler checks it before use.
	 */
	ArboNodeSimcard cnode;
	BillTableModel model;
	/**
	 * Day, abbreviated month name in the default locale, and four-digit year; used for bar
	 * timestamps, the subscription end and the last check.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
	/**
	 * Map objects filled by the locate worker; cleared before each locate and when nothing is
	 * selected, and shown or hidden by selectPanel.
	 */
	MapObjectSet mapOverlays = new MapObjectSet();
	static MarkerNameRenderer render = new MarkerNameRenderer();
	/**
	 * Filled once, when the class loads, with the texts for event codes 0 to 10 inclusive, 11
	 * entries in all.
	 */
	static Hashtable<Integer,String> eventNames = new Hashtable<Integer,String>(); 
	static {
		// getString throws MissingResourceException for an absent key, and the class then fails to
		// initialise, so all eleven keys must exist.
		ResourceBundle b = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		for (int i=0;i<=10;i++) {
			eventNames.put(i,b.getString("Sim.Event."+i));
		}
	}
	
	public SimPanel() {
		// Builds every component before the row sorter is enabled, because the table does not
		// exist until initComponents runs.
		initComponents();
		table.setAutoCreateRowSorter(true);
	}
	
	/**
	 * Opens the settings dialog on the current SIM and reads pd.modified once setVisible returns.
	 * When it is set, the item goes first and then its attributes, so a failing updateItem means
	 * the attributes are never sent.
	 */
	final void editActionPerformed(ActionEvent e) {
		if (cnode != null) {
			SimcardSettings pd = new SimcardSettings(JOptionPane.getFrameForComponent(this));
			pd.setItem(cnode.sim);
			pd.setVisible(true);
			if (pd.modified) {
				try {
					TrackGW.Request.Service.updateItem(cnode.sim);
					TrackGW.Request.Service.updateItemAttributes(cnode.sim.id, cnode.sim.attributes);
					// simStates holds the states the dialog accepts. If the current state is not
					// among them, a change to the first entry is requested: with simStates {2,4}
					// and simState 3, "change-state=2" is sent, while simState 4 sends nothing.
					if (pd.simStates != null) {
						boolean ok=false;
						for (int ss: pd.simStates)
							if (ss == cnode.sim.simState)
								ok = true;
						if (!ok)
							TrackGW.Request.Service.queryItemsStatus(new String[]{cnode.sim.id}, "change-state="+pd.simStates[0]);
					}
					// Redraws the panel from the cnode.sim object that was just edited, so the
					// labels match what was sent.
					selectNode(cnode);
				} catch (TrackServiceException e1) {
					// code 3: the CCID is already used by another card
					if (e1.getCode() == 3) {
						// Only code 3 gets the localized duplicate text; any other service error
						// shows the server's own message.
						TrackGW.Action.Warning("SIM", bundle.getString("SimPanel.DupCCID"));
					} else {
						TrackGW.Action.Warning("SIM", e1.getMessage());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	final void cbCreditActionPerformed(ActionEvent ae) {
		if (cnode != null && !fillingCredit) {
			// The null first entry gives a null id, which the equality check below compares
			// against the stored creditId.
			ArboNode n = (ArboNode) cbCredit.getSelectedItem();
			String id = n != null ? n.id : null;
			// Ignored while selectNode fills the combo box. When the chosen id equals the
			// stored one, no request is sent.
			if (!ArboNode.stringEquals(cnode.sim.creditId,id)) {
				// The first entry is null, so choosing it clears creditId. The field is changed
				// locally before the update, and restored if the update fails.
				String old = cnode.sim.creditId;
				cnode.sim.creditId = id;
				try {
					TrackGW.Request.Service.updateItem(cnode.sim);
				} catch (Exception e) {
					cnode.sim.creditId = old;
					TrackGW.Action.Warning("SIM", e.getMessage());
				}
			}
		}
	}
	/**
	 * Jumps to the physical module: expandToItem opens the tree down to the item and returns its
	 * node, or null, in which case nothing happens. The button is only enabled when selectNode
	 * found that item.
	 */
	final void btModuleActionPerformed(ActionEvent ae) {
		ArboNode n;
		if (cnode != null && cnode.sim != null && cnode.sim.itemId != null 
				&& (n = Arbo.getArbo().expandToItem(cnode.sim.itemId)) != null)
			Arbo.getArbo().selectNode(n);
	}
	final void btLocateActionPerformed(ActionEvent ae) {
		if (cnode == null || cnode.sim == null || cnode.sim.id == null) 
			return;
		// The button is disabled and locating set before the worker starts; selectNode then keeps
		// the button off for any card until MySimLocator.done clears the flag.
		btLocate.setEnabled(false);
		locating = true;
		// Old results are cleared first, so the map only ever shows the answer for the card being
		// located.
		mapOverlays.clear();
		new MySimLocator(this,new TSimCard[]{cnode.sim},mapOverlays,"").execute();
	}
	final void miConsoActionPerformed() {
		// The permission is checked again even though the admin menu is hidden without it.
		if (!TrackGW.check("Sm"))
			return;
		if (cnode == null || cnode.sim == null || cnode.sim.id == null)
			return;
		try {
			// The file name is built from the phone number; a malformed URL is silently ignored
			// and nothing opens.
			TrackGW.Action.showUrl(new URL("https://sim-data.example/sim/Client_"+cnode.sim.phoneNumber+".csv"), "CSV file", ".csv");
		} catch (MalformedURLException e) {}
	}
	final void miTrackActionPerformed() {
		if (!TrackGW.check("Sm"))
			return;
		if (cnode == null || cnode.sim == null || cnode.sim.id == null)
			return;
		// The check box has already toggled when this runs, so isSelected gives the state being
		// asked for; the service's reply is not read.
		TrackGW.Request.Service.queryItemsStatus(new String[]{cnode.sim.id}, miTrack.isSelected() ? "push.enable":"push.disable");
	}
	final void miSuspendActionPerformed() {
		if (!TrackGW.check("Sm"))
			return;
		if (cnode == null || cnode.sim == null || cnode.sim.id == null)
			return;
		// Same pattern as tracking: the toggled box picks suspend.enable or suspend.disable, and
		// the result is ignored.
		TrackGW.Request.Service.queryItemsStatus(new String[]{cnode.sim.id}, miSuspend.isSelected() ? "suspend.enable":"suspend.disable");
	}
	final void miLinkActionPerformed() {
		if (!TrackGW.check("Sm"))
			return;
		if (cnode == null || cnode.sim == null || cnode.sim.id == null)
			return;
		 // Cancel returns null and ends here; an empty entry is still sent as a search.
		 String s = JOptionPane.showInputDialog("Enter the CCID of the old sim card");
		 if (s == null)
			 return;
		 try {
			 List<TItem> items = TrackGW.Request.Service.findItemsCriteria("ccid", s);
			 // Needs exactly one match; zero or several matches show the "no single card" alert
			 // and send nothing.
			 if (items.size() == 1) {
				 Map<String,Map<String,String>> results = 
					TrackGW.Request.Service.queryItemsStatus(new String[]{items.get(0).id,cnode.sim.id}, "change-ccid");
				 if (results == null)
					 return;
				 // Only the "Status" entry's StatusText is shown; a null result or a missing entry
				 // ends silently.
				 Map<String,String> st = results.get("Status");
				 if (st != null) {
					 TrackGW.Action.Alert("Change CCID", st.get("StatusText"));
				 }
			 }
			 else {
				 TrackGW.Action.Alert("Change CCID", "No single card with old CCID supplied was found");
			 }
		 } catch (Exception e) {
			 TrackGW.Action.Alert("Change CCID: Error occured", e.getMessage());
		 }
	}
	final void miRefreshActionPerformed() {
		if (!TrackGW.check("Sm"))
			return;
		if (cnode == null || cnode.sim == null || cnode.sim.id == null)
			return;
		TrackGW.Request.Service.queryItemsStatus(new String[]{cnode.sim.id}, "refresh-info");
	}
	/**
	 * Same as btModuleActionPerformed but follows virtualItemId; the button is enabled only when
	 * selectNode resolved that item.
	 */
	final void btVModuleActionPerformed() {
		ArboNode n;
		if (cnode != null && cnode.sim != null && cnode.sim.virtualItemId != null 
				&& (n = Arbo.getArbo().expandToItem(cnode.sim.virtualItemId)) != null)
			Arbo.getArbo().selectNode(n);
	}
	
	private void initComponents() {
		// Local bundle hides the field of the same name; both load the same base name.
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		label6 = new JLabel();
		lbSubEnd = new JLabel();
		label4 = new JLabel();
		lbImsi = new MyJLabel();
		label5 = new JLabel();
		lbCcid = new MyJLabel();
		btLocate = new JButton();
		edit = new JButton();
		label3 = new JLabel();
		lbNumber = new MyJLabel();
		label12 = new JLabel();
		lbPuk = new MyJLabel();
		label1 = new JLabel();
		lbState = new JLabel();
		lbDataNational = new JLabel();
		pgDataNational = new JProgressBar();
		lbDataOther = new JLabel();
		pgDataOther = new JProgressBar();
		lbSmsNational = new JLabel();
		pgSmsNational = new JProgressBar();
		lbSmsOther = new JLabel();
		pgSmsOther = new JProgressBar();
		label11 = new JLabel();
		label9 = new JLabel();
		lbExtraData = new JLabel();
		label10 = new JLabel();
		lbExtraSMS = new JLabel();
		label8 = new JLabel();
		cbCredit = new JComboBox<ArboNode>();
		label7 = new JLabel();
		lbCheck = new JLabel();
		label13 = new JLabel();
		btModule = new JButton();
		btVModule = new JButton();
		adminTools = new JMenuBar();
		menu1 = new JMenu();
		miConso = new JMenuItem();
		miRefresh = new JMenuItem();
		miTrack = new JCheckBoxMenuItem();
		miSuspend = new JCheckBoxMenuItem();
		miLink = new JMenuItem();
		scrollPane1 = new JScrollPane();
		table = new JTable();

		//======== this ========
		setLayout(new GridBagLayout());
		((GridBagLayout)getLayout()).columnWidths = new int[10];
		((GridBagLayout)getLayout()).rowHeights = new int[11];
		((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 1.0, 0.0, 1.0, 0.0, 1.0, 1.0, 0.0, 0.0, 1.0E-4};
		((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 1.0E-4};

		//---- label6 ----
		label6.setText(bundle.getString("SimPanel.label6.text"));
		// Rows 0 and 1 alternate caption and value across columns 0 to 5; the GridBag weights
		// above let columns 1, 3, 5 and 6 take spare width, and row 9 takes spare height.
		add(label6, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));
		add(lbSubEnd, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- label4 ----
		label4.setText(bundle.getString("SimPanel.label4.text"));
		add(label4, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- lbImsi ----
		lbImsi.setText(bundle.getString("SimPanel.lbImsi.text"));
		add(lbImsi, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- label5 ----
		label5.setText(bundle.getString("SimPanel.label5.text"));
		add(label5, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- lbCcid ----
		lbCcid.setText(bundle.getString("SimPanel.lbCcid.text"));
		add(lbCcid, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- btLocate ----
		btLocate.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/BtnCenter.png")));
		btLocate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btLocateActionPerformed(e);
			}
		});
		// Locate and edit each span three rows, in columns 7 and 8, to the right of the identifier
		// rows.
		add(btLocate, new GridBagConstraints(7, 0, 1, 3, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- edit ----
		edit.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/conf.png")));
		// Starts disabled; the permission check at the end of this method decides whether it is
		// usable at all.
		edit.setEnabled(false);
		edit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editActionPerformed(e);
			}
		});
		add(edit, new GridBagConstraints(8, 0, 1, 3, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 0), 0, 0));

		//---- label3 ----
		label3.setText(bundle.getString("SimPanel.label3.text"));
		add(label3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));
		add(lbNumber, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- label12 ----
		label12.setText(bundle.getString("SimPanel.label12.text"));
		add(label12, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));
		add(lbPuk, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- label1 ----
		label1.setText(bundle.getString("SimPanel.label1.text"));
		add(label1, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- lbState ----
		lbState.setText(bundle.getString("SimPanel.lbState.text"));
		add(lbState, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- lbDataNational ----
		lbDataNational.setText(bundle.getString("SimPanel.lbDataNational.text"));
		add(lbDataNational, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));
		// Each progress bar spans columns 1 to 5 next to its caption in column 0, one bar per row
		// from 2 to 5.
		add(pgDataNational, new GridBagConstraints(1, 2, 5, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- lbDataOther ----
		lbDataOther.setText(bundle.getString("SimPanel.lbDataOther.text"));
		add(lbDataOther, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));
		add(pgDataOther, new GridBagConstraints(1, 3, 5, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- lbSmsNational ----
		lbSmsNational.setText(bundle.getString("SimPanel.lbSmsNational.text"));
		add(lbSmsNational, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));
		add(pgSmsNational, new GridBagConstraints(1, 4, 5, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- lbSmsOther ----
		lbSmsOther.setText(bundle.getString("SimPanel.lbSmsOther.text"));
		add(lbSmsOther, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));
		add(pgSmsOther, new GridBagConstraints(1, 5, 5, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- label11 ----
		label11.setText(bundle.getString("SimPanel.label11.text"));
		add(label11, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- label9 ----
		label9.setText(bundle.getString("SimPanel.label9.text"));
		add(label9, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));
		add(lbExtraData, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- label10 ----
		label10.setText(bundle.getString("SimPanel.label10.text"));
		add(label10, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));
		add(lbExtraSMS, new GridBagConstraints(5, 6, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- label8 ----
		label8.setText(bundle.getString("SimPanel.label8.text"));
		add(label8, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- cbCredit ----
		cbCredit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbCreditActionPerformed(e);
			}
		});
		add(cbCredit, new GridBagConstraints(1, 7, 3, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- label7 ----
		label7.setText(bundle.getString("SimPanel.label7.text"));
		add(label7, new GridBagConstraints(4, 7, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));
		add(lbCheck, new GridBagConstraints(5, 7, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- label13 ----
		label13.setText(bundle.getString("SimPanel.label13.text"));
		add(label13, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- btModule ----
		btModule.setText(bundle.getString("SimPanel.btModule.text"));
		// Module buttons stay disabled until selectNode resolves the linked item, and are reset to
		// "-" on each selection.
		btModule.setEnabled(false);
		btModule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btModuleActionPerformed(e);
			}
		});
		add(btModule, new GridBagConstraints(1, 8, 3, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- btVModule ----
		btVModule.setText(bundle.getString("SimPanel.btVModule.text"));
		btVModule.setEnabled(false);
		btVModule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btVModuleActionPerformed();
			}
		});
		add(btVModule, new GridBagConstraints(4, 8, 2, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//======== adminTools ========
		{

			//======== menu1 ========
			{
				menu1.setText(bundle.getString("SimPanel.menu1.text"));

				//---- miConso ----
				miConso.setText(bundle.getString("SimPanel.miConso.text"));
				miConso.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/table.png")));
				miConso.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						miConsoActionPerformed();
					}
				});
				menu1.add(miConso);

				//---- miRefresh ----
				miRefresh.setText(bundle.getString("SimPanel.miRefresh.text"));
				miRefresh.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/BtnRefresh.png")));
				miRefresh.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						miRefreshActionPerformed();
					}
				});
				menu1.add(miRefresh);

				//---- miTrack ----
				miTrack.setText(bundle.getString("SimPanel.miTrack.text"));
				miTrack.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/simtrack.png")));
				miTrack.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						miTrackActionPerformed();
					}
				});
				menu1.add(miTrack);

				//---- miSuspend ----
				miSuspend.setText(bundle.getString("SimPanel.miSuspend.text"));
				miSuspend.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/arret.png")));
				miSuspend.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						miSuspendActionPerformed();
					}
				});
				menu1.add(miSuspend);

				//---- miLink ----
				miLink.setText(bundle.getString("SimPanel.miLink.text"));
				miLink.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						miLinkActionPerformed();
					}
				});
				menu1.add(miLink);
			}
			adminTools.add(menu1);
		}
		// The admin menu bar sits in row 8 after the module buttons, spanning columns 6 to 8.
		add(adminTools, new GridBagConstraints(6, 8, 3, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 0), 0, 0));

		//======== scrollPane1 ========
		{
			scrollPane1.setViewportView(table);
		}
		// The billing table spans all nine columns of row 9, the only row with weight, so it grows
		// with the panel.
		add(scrollPane1, new GridBagConstraints(0, 9, 9, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));
		//---- table ----
		
		table.setModel(model = new BillTableModel(false));
		// Edit and the admin menu are shown and enabled only when "Sm" is granted; this is checked
		// once, at construction.
		edit.setEnabled(TrackGW.check("Sm"));
		edit.setVisible(TrackGW.check("Sm"));
		// The renderer must handle the null first entry that selectNode always puts into the
		// combo.
		cbCredit.setRenderer(new CreditRenderer());
		adminTools.setVisible(TrackGW.check("Sm"));
		adminTools.setEnabled(TrackGW.check("Sm"));
	}

	private JLabel label6;
	private JLabel lbSubEnd;
	private JLabel label4;
	private MyJLabel lbImsi;
	private JLabel label5;
	private MyJLabel lbCcid;
	JButton btLocate;
	/**
	 * True while a locate worker runs; set by btLocateActionPerformed, cleared in
	 * MySimLocator.done and read by selectNode.
	 */
	boolean locating;
	/**
	 * True only while selectNode rebuilds and selects the credit combo, so the resulting action
	 * event sends no update.
	 */
	private boolean fillingCredit;
	private JButton edit;
	private JLabel label3;
	private MyJLabel lbNumber;
	private JLabel label12;
	private MyJLabel lbPuk;
	private JLabel label1;
	private JLabel lbState;
	private JLabel lbDataNational;
	private JProgressBar pgDataNational;
	private JLabel lbDataOther;
	private JProgressBar pgDataOther;
	private JLabel lbSmsNational;
	private JProgressBar pgSmsNational;
	private JLabel lbSmsOther;
	private JProgressBar pgSmsOther;
	private JLabel label11;
	private JLabel label9;
	private JLabel lbExtraData;
	private JLabel label10;
	private JLabel lbExtraSMS;
	private JLabel label8;
	private JComboBox<ArboNode> cbCredit;
	private JLabel label7;
	private JLabel lbCheck;
	private JLabel label13;
	private JButton btModule;
	private JButton btVModule;
	private JMenuBar adminTools;
	private JMenu menu1;
	private JMenuItem miConso;
	private JMenuItem miRefresh;
	private JCheckBoxMenuItem miTrack;
	private JCheckBoxMenuItem miSuspend;
	private JMenuItem miLink;
	private JScrollPane scrollPane1;
	private JTable table;

	@Override
	public Icon getIcon() {
		return ImageLoader.createImageIcon("simcard.png");
	}

	@Override
	public String getTitle() {
		return bundle.getString("SimPanel.Title");
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public double getViewRatio() {
		// Returns zero, and isTableBased false: the panel supplies its own table rather than the
		// shared one.
		return 0;
	}

	@Override
	public boolean isTableBased() {
		return false;
	}

	@Override
	public int getViewType() {
		return 4;
	}

	@Override
	public void checkNode(ArboNode node) {}

	@Override
	public void uncheckNode(ArboNode node) {}

	@Override
	public boolean activeOnly() {
		return false;
	}

	@Override
	public void selectNode(ArboNode node) {
		Vector<ArboNode> list = new Vector<ArboNode>();
		ArboNode ca = null;
		// The null entry lets the user set no credit at all, and it is the selection when no
		// credit matches.
		list.add(null);
		btModule.setText("-");
		btModule.setEnabled(false);
		btVModule.setText("-");
		btVModule.setEnabled(false);
		btLocate.setEnabled(false);
		// The instanceof test also rules out null; any other node clears the display in the else
		// branch.
		if (node != null && node instanceof ArboNodeSimcard) {
			String rem = bundle.getString("SimPanel.Remaining");
			cnode = (ArboNodeSimcard) node;
			btLocate.setEnabled(!locating);
			lbImsi.setText(cnode.sim.imsi);
			lbCcid.setText(cnode.sim.ccid);
			// Bars are emptied before the calculation, so if the block below throws, the bars not
			// yet reached stay empty.
			for (JProgressBar pg : new JProgressBar[]{pgDataNational, pgDataOther, pgSmsNational, pgSmsOther}) {
				pg.setValue(0);
				pg.setStringPainted(false);
			}
			try {
				// Integer division runs before the multiply, so partial steps are dropped:
				// limitUnits 1000, stepCosts 300 and volumeSteps 50 give 1000/300 = 3, times 50 =
				// 150. A stepCosts of 0 or a short array throws, the empty catch below swallows
				// it, and the failing bar and every one after it stay empty.
				int max = cnode.sim.limitUnits[1]/cnode.sim.stepCosts[1]*cnode.sim.volumeSteps[1];
				// With max 150 and volume 40 the remaining amount is 110; with volume 200 it would
				// be -50 and is clamped to 0.
				int remaining = max-cnode.sim.volume[1];
				if (remaining < 0) remaining=0;
				Date ts = cnode.sim.timestamps[1];
				// Maximum is set before value so remaining is not clamped to the previous card's
				// range.
				pgDataNational.setMaximum(max);		
				pgDataNational.setValue(remaining);
				// Data bars format bytes through the table model's helper, while the SMS bars show
				// the plain count.
				pgDataNational.setString(model.dataVolumeToString(remaining)+" "+rem+(ts!=null ? " ("+sdf.format(ts)+")" : ""));
				pgDataNational.setStringPainted(true);
				// Only the national bars follow operationMap: an entry of 0 shows the bar and its
				// caption, any other value hides them. The two "other" bars are always visible.
				pgDataNational.setVisible(cnode.sim.operationMap[1] == 0);
				lbDataNational.setVisible(cnode.sim.operationMap[1] == 0);
				max = cnode.sim.limitUnits[2]/cnode.sim.stepCosts[2]*cnode.sim.volumeSteps[2];
				remaining = max-cnode.sim.volume[2];
				if (remaining < 0) remaining=0;
				ts = cnode.sim.timestamps[2];
				pgDataOther.setMaximum(max);		
				pgDataOther.setValue(remaining);
				pgDataOther.setString(model.dataVolumeToString(remaining)+" "+rem+(ts!=null ? " ("+sdf.format(ts)+")" : ""));
				pgDataOther.setStringPainted(true);
				max = cnode.sim.limitUnits[5]/cnode.sim.stepCosts[5]*cnode.sim.volumeSteps[5];
				remaining = max-cnode.sim.volume[5];
				if (remaining < 0) remaining=0;
				ts = cnode.sim.timestamps[5];
				pgSmsNational.setMaximum(max);		
				pgSmsNational.setValue(remaining);
				pgSmsNational.setString(remaining+" "+rem+(ts!=null ? " ("+sdf.format(ts)+")" : ""));
				pgSmsNational.setStringPainted(true);
				pgSmsNational.setVisible(cnode.sim.operationMap[5] == 0);
				lbSmsNational.setVisible(cnode.sim.operationMap[5] == 0);
				max = cnode.sim.limitUnits[6]/cnode.sim.stepCosts[6]*cnode.sim.volumeSteps[6];
				remaining = max-cnode.sim.volume[6];
				if (remaining < 0) remaining=0;
				ts = cnode.sim.timestamps[6];
				pgSmsOther.setMaximum(max);		
				pgSmsOther.setValue(remaining);
				pgSmsOther.setString(remaining+" "+rem+(ts!=null ? " ("+sdf.format(ts)+")" : ""));
				pgSmsOther.setStringPainted(true);
			} catch (Exception e) {}
			// Reads the subscription end from the attribute as epoch milliseconds; a result of 0
			// shows "-" instead of a date.
			long dt = Utilities.parseLong(cnode.sim.attributes.get("sa.subscription.maintenanceEnd"), 0L); 
			Date ts = dt == 0L ? null: new Date(dt);
			lbSubEnd.setText(ts == null ? "-" : sdf.format(ts));
			lbCheck.setText(cnode.sim.lastChecked == null ? "-" : sdf.format(cnode.sim.lastChecked));
			lbPuk.setText(cnode.sim.pukCode);
			int ec = 0;
			int es = 0;
			// Slots 1 to 4 of reportUnits add up to the data charge and slots 5 to 8 to the SMS
			// charge. Units 120, 0, 30 and 0 give ec 150, shown as 1.50 € HT in bold red; a sum of
			// 0 shows "-".
			for (int i=0;i<4;i++) {
				ec += cnode.sim.reportUnits[i+1];
				es += cnode.sim.reportUnits[i+5];
			}
			lbNumber.setText(cnode.sim.phoneNumber);
			lbExtraData.setText(ec > 0 ? 
					String.format("<html><b><font color=\"#ff0000\">%.2f \u20ac HT</font></b></html>", 0.01*ec) :
					"-");
			lbExtraSMS.setText(es > 0 ? 
					String.format("<html><b><font color=\"#ff0000\">%.2f \u20ac HT</font></b></html>", 0.01*es) :
					"-");
			// The low eight bits pick the state name and bit 0x100 adds "/No SMS" for users with
			// "As". For simState 0x103 the name for 3 is used; an unknown state shows "Unknown"
			// with no suffix.
			String stext = StatusPanel.simStates.get(cnode.sim.simState &0xff);
			if (TrackGW.check("As") && stext != null && (cnode.sim.simState & 0x100)!=0)
				stext += "/No SMS";
			lbState.setText(stext == null ? "Unknown" : stext);
			TItem n = null;
			// The button text comes from the module type of the looked-up item, and it is enabled
			// only when the lookup finds it.
			if (cnode.sim.itemId != null && (n = Arbo.lookupItemById(cnode.sim.itemId,true)) != null) {
				btModule.setText(ModuleType.getNameForItem(n));
				btModule.setEnabled(true);
			}
			if (cnode.sim.virtualItemId != null && (n = Arbo.lookupItemById(cnode.sim.virtualItemId,true)) != null) {
				btVModule.setText(ModuleType.getNameForItem(n));
				btVModule.setEnabled(true);
			}
			// Billing rows are fetched from the service on every selection and replace the table
			// contents.
			List bills = TrackGW.Request.Service.getCreditUsage(null, cnode.id);
			model.update(bills);
			// Candidate credit nodes are added in order after the null entry; ca keeps the one
			// whose id equals the card's creditId.
			ArboNode[] credits = node.getAccessibleNodes(5);
			if (credits != null) {
				for (ArboNode a:credits) {
					if (a.id.equals(cnode.sim.creditId))
						ca = a;
					list.add(a);
				}
			}
			// A cached "sa.push.status" attribute is preferred. Otherwise the service is asked
			// with "push" and PushStatus is read from the entry keyed by the card id; any value
			// but "0" checks the box, and a missing answer leaves it unchecked.
			if (cnode.item.attributes != null && cnode.item.attributes.containsKey("sa.push.status")) {
				miTrack.setSelected(!cnode.item.attributes.get("sa.push.status").equals("0"));
			}
			else {
				Map<String,Map<String,String>> x = TrackGW.Request.Service.queryItemsStatus(new String[]{cnode.id}, "push");
				Map<String,String> m = x == null ? null : x.get(cnode.id);
				miTrack.setSelected(m != null && m.containsKey("PushStatus") && !m.get("PushStatus").equals("0"));
			}			
			// Same rule for suspension, using "sa.suspend.status" or the SuspendStatus answer to a
			// "suspend" query.
			if (cnode.item.attributes != null && cnode.item.attributes.containsKey("sa.suspend.status")) {
				miSuspend.setSelected(!cnode.item.attributes.get("sa.suspend.status").equals("0"));
			}
			else {
				Map<String,Map<String,String>> x = TrackGW.Request.Service.queryItemsStatus(new String[]{cnode.id}, "suspend");
				Map<String,String> m = x == null ? null : x.get(cnode.id);
				miSuspend.setSelected(m != null && m.containsKey("SuspendStatus") && !m.get("SuspendStatus").equals("0"));
			}			
		}
		else {
			// With cnode null every handler returns early; the bars are reset to maximum 100 and
			// value 0 with no text.
			cnode = null;
			lbImsi.setText("-");
			lbCcid.setText("-");
			pgDataNational.setMaximum(100);		
			pgDataOther.setMaximum(100);		
			pgSmsNational.setMaximum(100);		
			pgDataNational.setValue(0);		
			pgDataOther.setValue(0);		
			pgSmsNational.setValue(0);		
			pgDataNational.setStringPainted(false);
			pgDataOther.setStringPainted(false);
			pgSmsNational.setStringPainted(false);
			pgSmsOther.setMaximum(100);
			pgSmsOther.setValue(0);
			pgSmsOther.setStringPainted(false);
			lbSubEnd.setText("-");
			lbCheck.setText("-");
			lbExtraData.setText("-");
			lbExtraSMS.setText("-");
			lbNumber.setText("-");
			lbPuk.setText("-");
			lbState.setText("-");
			model.update(null);
			// Also clears any locate result, so it cannot stay on the map for a card that is no
			// longer shown.
			mapOverlays.clear();
		}
		// Runs for both branches; with no SIM selected the combo holds only the null entry.
		fillingCredit = true;
		cbCredit.setModel(new DefaultComboBoxModel<ArboNode>(list));
		// setSelectedItem notifies the action listener, so cbCreditActionPerformed runs here too.
		// The fillingCredit flag is what keeps this programmatic selection from sending an update.
		cbCredit.setSelectedItem(ca);
		fillingCredit = false;
	}

	@Override
	public void updateNode(ArboNode node) {
		// Refreshes only when the changed node has the shown card's id, and redraws from the cnode
		// object already held.
		if (cnode != null && node.id.equals(cnode.id))
			selectNode(cnode);
	}

	@Override
	public void overrideTableFields(Vector<String> fields,
			Vector<ModuleInfo> infos, boolean iconmode, boolean hierarchical) {}

	@Override
	public void tableSelect(ModuleInfo info, RowInfo row) {}

	@Override
	public void selectPanel(PanelModule panel) {
		// Overlays are drawn on the map only while this panel is the active one, and hidden when
		// another panel takes over.
		if (panel == this) {
			mapOverlays.show(TrackGW.Action.getMap());
		} else {
			mapOverlays.hide();
		}
	}

	// Re-enables the locate button once the lookup has finished
	static class MySimLocator extends SimLocator {
		/**
		 * Panel whose flag and locate button are restored when the worker finishes.
		 */
		private SimPanel panel;
		@Override
		protected void done() {
			// locating is cleared before the base done runs, and the button is enabled after it.
			panel.locating = false;
			super.done();
			panel.btLocate.setEnabled(true);
		}
		MySimLocator(SimPanel panel, TSimCard[] sims, MapObjectSet mapObjects,
				String infoPrefix) {
			// The SIM array, overlay set and prefix go to SimLocator; the panel is kept only for
			// done.
			super(sims, mapObjects, infoPrefix);
			this.panel=panel;
		}
	}
}
