/*
 * Swing panel, plugged into the gateway's module framework, that shows either the user connection
 * log or the operation log in a table. The radio buttons, the refresh button and selecting this
 * panel all call refresh, which starts a LogWorker. closed also starts a worker, using the
 * picker's dates. The worker reads the radio state, fetches entries from TrackGW.Request.Service
 * by date range or by the logDepth count, resolves the referenced ids in one getItems batch and
 * builds a DefaultTableModel. currentWorker records the latest worker so that only its result
 * reaches the table.
 */
package com.fenrerix.trackgw.servicemgt;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.beans.JDatePicker;
import com.fenrerix.common.beans.JDatePicker.DatePickerListener;
import com.fenrerix.neotrack.dto.OperationLog;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TUser;
import com.fenrerix.neotrack.dto.UserLog;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class LogsPanel extends JPanel implements DatePickerListener, PanelModule {
	
	/**
	 * Number of entries requested when no date range is used; being static, it is shared by every
	 * instance of the panel.
	 */
	public static int logDepth = 1000;
	/**
	 * Default-pattern formatter for the date columns; each worker clones it before using it off
	 * the event thread, since SimpleDateFormat is not thread-safe.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat();

	private static final long serialVersionUID = 1L;

	@Override
	public boolean activeOnly() {
		return true;
	}

	@Override
	public void checkNode(ArboNode arg0) {
		// NOP		
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public Icon getIcon() {
		return ImageLoader.createImageIcon("table.png");
	}

	@Override
	public double getViewRatio() {
		return 0;
	}

	@Override
	public boolean isTableBased() {
		return false;
	}

	@Override
	public void tableSelect(ModuleInfo arg0, RowInfo arg1) {
		
	}

	@Override
	public String getTitle() {
		return "Logs";
	}

	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public void selectNode(ArboNode arg0) {
		// NOP
	}

	@Override
	public void uncheckNode(ArboNode arg0) {
		// NOP
	}

	@Override
	public void updateNode(ArboNode arg0) {
		// NOP		
	}
	/**
	 * Components must exist before the listener is registered on the picker created in
	 * initComponents.
	 */
	public LogsPanel() {

		initComponents();
		dateRange.setListener(this);
	}

	// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
	final void btRefreshActionPerformed(ActionEvent e) {
		
		refresh();
	}
	
	/**
	 * Uses the picker's range when the picker is enabled (see selectPanel), otherwise the
	 * count-based load. The new worker replaces currentWorker before execute, so the done() of an
	 * older worker that is still running finds itself stale.
	 */
	private void refresh() {
		LogWorker lw = dateRange.isEnabled()
				? new LogWorker(this, dateRange.getDate(), dateRange.getEndDate())
				: new LogWorker(this);
		currentWorker = lw;
		lw.execute();
	}
	/**
	 * Latest worker started; LogWorker.done reads it on the event thread to discard the results of
	 * superseded loads.
	 */
	private LogWorker currentWorker;
	final void radioActionPerformed(ActionEvent e) {
		refresh();
	}
	private void initComponents() {
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	rdUser = new JRadioButton();
	rdOper = new JRadioButton();
	dateRange = new JDatePicker();
	btRefresh = new JButton();
	scrollPane1 = new JScrollPane();
	table = new JTable();

	//======== this ========
	setLayout(new GridBagLayout());
	((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0, 0};
	((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0};
	((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 0.0, 1.0, 0.0, 0.0, 1.0E-4};
	((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 1.0, 1.0E-4};

	//---- rdUser ----
	rdUser.setText(bundle.getString("LogsPanel.rdUser.text"));
	// The user log is selected at start, so the first load shows it.
	rdUser.setSelected(true);
	rdUser.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			radioActionPerformed(e);
		}
	});
	add(rdUser, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		new Insets(0, 0, 5, 5), 0, 0));

	//---- rdOper ----
	rdOper.setText(bundle.getString("LogsPanel.rdOper.text"));
	rdOper.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			radioActionPerformed(e);
		}
	});
	add(rdOper, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		new Insets(0, 0, 5, 5), 0, 0));

	//---- dateRange ----
	dateRange.setRangeSelection(true);
	add(dateRange, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		new Insets(0, 0, 5, 5), 0, 0));

	//---- btRefresh ----
	btRefresh.setText(bundle.getString("LogsPanel.btRefresh.text"));
	btRefresh.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			btRefreshActionPerformed(e);
		}
	});
	add(btRefresh, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		new Insets(0, 0, 5, 0), 0, 0));

	//======== scrollPane1 ========
	{
		scrollPane1.setViewportView(table);
	}
	add(scrollPane1, new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		new Insets(0, 0, 0, 0), 0, 0));

	//---- buttonGroup1 ----
	ButtonGroup buttonGroup1 = new ButtonGroup();
	// Grouping makes the radios exclusive, so doInBackground fills only one of its two branches.
	buttonGroup1.add(rdUser);
	buttonGroup1.add(rdOper);
	// JFormDesigner - End of component initialization  //GEN-END:initComponents
}
	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	JRadioButton rdUser;
	JRadioButton rdOper;
	private JDatePicker dateRange;
	private JButton btRefresh;
	private JScrollPane scrollPane1;
	JTable table;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
	@Override
	public void overrideTableFields(Vector<String> arg0,
			Vector<ModuleInfo> arg1, boolean arg2, boolean arg3) {
	}

	@Override
	public void selectPanel(PanelModule panel) {

		// Check version
		int v = TrackGW.Request.ServerInfo.getInteger("version", 0);
		// The range picker is enabled only when the server reports version 731 or above; a missing
		// version defaults to 0 and leaves it disabled.
		dateRange.setEnabled(v >= 731);
		// Reference comparison: only a selection of this very panel triggers a load.
		if (panel == (PanelModule)this) {
			refresh();
		}
				
	}

	@Override
	public void opened() {
		
	}

	@Override
	public void closed() {
		// Unlike refresh, this always passes the picker's dates, enabled or not; if either date is
		// null, the worker falls back to the logDepth load.
		Date date0 = dateRange.getDate();
		Date date1 = dateRange.getEndDate();
		LogWorker lw = new LogWorker(this, date0, date1);
		currentWorker = lw;
		lw.execute();
	}

	/**
	 * Loads one log table: doInBackground runs off the event thread and builds the model, and done
	 * installs it on the event thread.
	 */
	public static class LogWorker extends SwingWorker<TableModel, Void> {

		private Date startDate;
		private Date endDate;
		private LogsPanel logPanel;

		public LogWorker(LogsPanel logPanel, Date startDate, Date endDate) {
			this.logPanel = logPanel;
			this.startDate = startDate;
			this.endDate = endDate;
		}
		
		/**
		 * Leaves both dates null, which selects the logDepth branches in doInBackground.
		 */
		public LogWorker(LogsPanel logPanel) {
			this.logPanel = logPanel;
		}
		
		@Override
		protected void done() {
			// Only the latest load installs its table; an older one finishing late is dropped.
			if (logPanel.currentWorker != this)
				return;
			try {
				// get rethrows any doInBackground failure wrapped in an ExecutionException; its
				// message ("null" if absent) goes to an error dialog and the table keeps its
				// previous model.
				TableModel model = get();
				logPanel.table.setModel(model);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(logPanel, String.valueOf(ex.getMessage()), "Logs", JOptionPane.ERROR_MESSAGE);
			}
			super.done();
		}

		@Override
		protected TableModel doInBackground() throws Exception {

			List<UserLog> ul;
			List<OperationLog> ops;
			Vector<Vector<String>> data = new Vector<Vector<String>>();
			Vector<String> header = new Vector<String>();
			SimpleDateFormat sdf = (SimpleDateFormat) logPanel.sdf.clone();
			// Header and row values are built in the same order, so a column added here needs its
			// value added at the same position in the row loop.
			if (logPanel.rdUser.isSelected()) {
				header.add("Date");
				header.add("User");
				header.add("Password");
				header.add("Status");
				header.add("IP");
				header.add("Server");
				header.add("Application");
				header.add("Version");
				header.add("Period");
				if ((startDate != null) && (endDate != null)) {
					ul = TrackGW.Request.Service.getUserLogRange(startDate, endDate); 
				} else {
					ul = TrackGW.Request.Service.getUserLog(logDepth);
				}
				// Each distinct non-null user id is stored once, mapped to null, so a single
				// getItems call resolves them all.
				Map<String, TItem> urefs = new HashMap<String, TItem>();
				for (UserLog log: ul) {
					if ((log.userId != null) && (!urefs.containsKey(log.userId))) {
						urefs.put(log.userId, null);
					}
				}
				// If the lookup throws, urefs stays the map of nulls and every user column falls
				// back to the raw id.
				try {
					String[] uns = urefs.keySet().toArray(new String[0]);
					urefs = TrackGW.Request.Service.getItems(uns);	
				} catch (Exception ex) {
					
				}
				for (UserLog log: ul) {

					TUser u = (TUser)urefs.get(log.userId);
					Vector<String> v = new Vector<String>();
					v.add(sdf.format(log.date));
					// Resolved user name, else the id without its first character in brackets,
					// else "N/A" when the entry has no id.
					v.add((u != null) ? u.name : (log.userId != null ? "[" + log.userId.substring(1) + "]" : "N/A"));
					// The password is shown only for failed attempts; successful ones show "-".
					v.add(log.success ? "-" : ("[" + log.pass + "]"));
					v.add(log.success ? "OK" : log.failureReason != null ? ("KO :" + log.failureReason) : "KO");
					v.add(log.ip);
					v.add(log.serverIp != null ? log.serverIp : "N/A");
					v.add(log.application);
					v.add(log.version);
					String s = "";
					// Splits the interval in seconds into hours, minutes and seconds, skipping
					// zero parts. For example 3725 gives h=1 with 125 left, mn=2 with 5 left, so
					// "1h 2mn 5s ".
					if ((u != null) && (u.typicalConnectInterval != 0)) {
						int itv = u.typicalConnectInterval;
						int h = itv / 3600;
						if (h > 0) {
							s += h + "h ";
							itv -= h * 3600;
						}
						int mn = itv / 60;
						if (mn > 0) {
							s += mn + "mn ";
							itv -= mn * 60;
						}
						if (itv > 0) {
							s += itv + "s ";
						}
						// Thresholds test the whole interval, not the remainder: under 300 seconds
						// is red and under 600 orange, as HTML that the default JLabel-based cell
						// renderer displays.
						if (u.typicalConnectInterval < 300) {
							s = "<html><b><font color=\"#ff0000\">" + s + "</font></b></html>";
						} else if (u.typicalConnectInterval < 600) {
							s = "<html><b><font color=\"#ff8000\">" + s + "</font></b></html>";
						}
					} else {
						s = "-";
					}
					v.add(s);
					data.add(v);
				}
			}
			if (logPanel.rdOper.isSelected()) {
				header.add("Date");
				header.add("User");
				header.add("IP");
				header.add("Item");
				header.add("Operation");
				if ((startDate != null) && (endDate != null)) {
					ops = TrackGW.Request.Service.getOperationLogRange(startDate, endDate); 
				} else {
					ops = TrackGW.Request.Service.getOperationLog(logDepth);
				}
				// Item ids and user ids share one map, so a single getItems call resolves both.
				Map<String, TItem> drefs = new HashMap<String, TItem>();
				for (OperationLog log: ops) {
					if ((log.itemId != null) && (!drefs.containsKey(log.itemId))) {
						drefs.put(log.itemId, null);
					}
					if ((log.userId != null) && (!drefs.containsKey(log.userId))) {
						drefs.put(log.userId, null);
					}
				}
				try {
					String[] ids = drefs.keySet().toArray(new String[0]);
					drefs = TrackGW.Request.Service.getItems(ids);
				} catch (Exception ex) {
					
				}
				for (OperationLog log: ops) {

					TItem td = drefs.get(log.itemId);
					Vector<String> v = new Vector<String>();
					TUser ep = (TUser)drefs.get(log.userId);
					v.add(sdf.format(log.DBtimestamp));
					// User column prefers the resolved user's name, then the userName stored in
					// the entry, then "N/A".
					String refs = ep != null ? ep.name : (log.userName != null ? log.userName : "N/A");
					v.add(refs);
					v.add((log.ip == null) ? "N/A" : log.ip);
					// Built from the logged fields first: itemName "X", modSN "7" and modUid "u"
					// give "X <7> [u]". A resolved item replaces this entirely with its own name,
					// its sn when it is a TModule and its class name, e.g. "X <7> (TModule)".
					String s2 = "N/A";
					if (log.itemName != null) {
						s2 = log.itemName;
						if (log.modSN != null) {
							s2 +=  " <" + log.modSN + ">";
						}
						if (log.modUid != null) {
							s2 +=  " [" + log.modUid + "]";
						}
					}
					if (td != null) {
						s2 = td.name;
						if (td instanceof TModule) {
							s2 += " <" + ((TModule)td).sn + ">";
						}
						s2 += " (" + td.getClass().getSimpleName() + ")";  
					}
					v.add(s2);
					v.add(log.operation);
					data.add(v);
				}
			}
			return new DefaultTableModel(data, header);
		}
	}
}
