/*
 * Shows one row per module with its usage count, for the month of the date picked in the panel,
 * loaded through the TrackGW request service by a StatisticsWorker. Selecting a tree node and
 * pressing the refresh button both start a new worker. doInBackground builds a fresh read-only
 * table model off the event thread, and done installs it on the table only for the worker last
 * recorded in currentWorker. The date is captured when refresh creates the worker, while the combo
 * box selection is read later, during the background step.
 */
package com.fenrerix.trackgw.servicemgt;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.beans.JDatePicker;
import com.fenrerix.trackgw.PanelModule;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.table.ModuleInfo;
import com.fenrerix.trackgw.table.RowInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.neotrack.dto.TUsageGrid;
import com.fenrerix.trackgw.TrackGW;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.SwingWorker;
import javax.swing.table.TableModel;

/**
 * Lists a usage count per module for the month of the chosen date. The data is loaded off the
 * event thread by StatisticsPanel.StatisticsWorker.
 */
public class StatisticsPanel extends JPanel implements PanelModule {

	/**
	 * initComponents must run first because it creates the table. The placeholder model set here
	 * is replaced wholesale when a worker finishes, and the auto-created row sorter lets users
	 * sort the installed rows by clicking headers.
	 */
	public StatisticsPanel() {
		initComponents();
		model = new DefaultTableModel();
		table.setModel(model);
		table.setAutoCreateRowSorter(true);
	}

	final void btRefreshActionPerformed() {
		refresh();
	}

	private DefaultTableModel model;

	@Override
	public boolean activeOnly() {
		return true;
	}

	ResourceBundle bundle = ResourceBundle
			.getBundle("com.fenrerix.trackgw.lang.default");

	@Override
	public void checkNode(ArboNode node) {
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
	public void tableSelect(ModuleInfo moduleInfo, RowInfo rowInfo) {
	}

	@Override
	public String getTitle() {
		return bundle.getString("StatisticsPanel.Title");
	}

	@Override
	public int getViewType() {
		return 1;
	}

	ArboNode node;

	@Override
	public void selectNode(ArboNode node) {
		this.node = node;
		refresh();
	}

	@Override
	public void uncheckNode(ArboNode node) {
	}

	@Override
	public void updateNode(ArboNode node) {
	}

	/**
	 * Written in refresh and read in done, which SwingWorker also runs on the event thread, so
	 * both accesses happen on the same thread.
	 */
	private StatisticsPanel.StatisticsWorker currentWorker;

	void refresh() {
		// A SwingWorker runs only once, so each refresh needs a new one. If refreshes overlap,
		// only the most recently started one installs its model when done.
		StatisticsPanel.StatisticsWorker worker = new StatisticsPanel.StatisticsWorker(this, dateRange.getDate());
		currentWorker = worker;
		worker.execute();
	}

	

	@Override
	public void overrideTableFields(Vector<String> selectedFields,
			Vector<ModuleInfo> selectedModules, boolean clear,
			boolean forceColumns) {
	}

	@Override
	public void selectPanel(PanelModule module) {
	}
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		label1 = new JLabel();
		cmMode = new JComboBox<>();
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

		//---- label1 ----
		label1.setText(bundle.getString("StatisticsPanel.label1.text"));
		add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- cmMode ----
		cmMode.setModel(new DefaultComboBoxModel<>(new String[] {
			"Calumet"
		}));
		add(cmMode, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- dateRange ----
		dateRange.setRangeSelection(true);
		// Range selection is switched on, yet refresh reads a single date from getDate, and the
		// worker uses only its month.
		add(dateRange, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//---- btRefresh ----
		btRefresh.setText(bundle.getString("StatisticsPanel.btRefresh.text"));
		btRefresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				btRefreshActionPerformed();
			}
		});
		add(btRefresh, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 0), 0, 0));

		//======== scrollPane1 ========
		{
			scrollPane1.setViewportView(table);
		}
		// The scroll pane spans all five control columns in the second row, which is the row given
		// weight in the layout.
		add(scrollPane1, new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}
	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JLabel label1;
	JComboBox cmMode;
	private JDatePicker dateRange;
	private JButton btRefresh;
	private JScrollPane scrollPane1;
	JTable table;
	// JFormDesigner - End of variables declaration  //GEN-END:variables

	public static class StatisticsWorker extends SwingWorker<TableModel, Void> {
			private Date date;
			private StatisticsPanel panel;

			/**
			 * date is the instant whose month is reported; refresh passes the picker's current
			 * date.
			 */
			public StatisticsWorker(StatisticsPanel panel, Date date) {
				super();
				this.panel = panel;
				this.date = date;
			}

			public StatisticsWorker(StatisticsPanel panel) {
				super();
				this.panel = panel;
			}


			@Override
			protected void done() {
				// Any failure in the background load leaves the previous model shown and is
				// reported to the user.
				if (panel.currentWorker != this) {
					super.done();
					return;
				}
				try {
					// get rethrows a failure from doInBackground wrapped in an ExecutionException,
					// so the dialog text is that wrapper's message.
					TableModel model = get();
					panel.table.setModel(model);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(panel, e.getMessage(), panel.getTitle(), JOptionPane.ERROR_MESSAGE);
				}
				super.done();
			}

			@Override
			protected TableModel doInBackground() throws Exception {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// month key as YYYYMM
				int date=cal.get(Calendar.YEAR)*100+cal.get(Calendar.MONTH)+1;
				Vector<String> head = new Vector<String>();
				Vector<Vector<Object>> data = new Vector<Vector<Object>>();
				head.add("Module");
				head.add("Count");
				TModule module = new TModule();
				// Module items under the root are fetched and indexed by id so that each usage
				// line's moduleId can be turned into a display name.
				List<TItem> items = TrackGW.Request.Service.getAllItems(TrackGW.Request.Root.id, module, false);
				Map<String, TItem> map = new HashMap<String, TItem>();
				for (TItem item : items) {
					map.put(item.id, item);
				}
				// Read on the worker thread when the background step runs, not at the time refresh
				// was called.
				String mode = panel.cmMode.getSelectedItem().toString();
				List<TUsageGrid> usage = TrackGW.Request.Service.getUsageData(date, date, null, mode);
				for (TUsageGrid line : usage) {
					Vector<Object> row= new Vector<Object>();
					row.add(map.get(line.moduleId).name);
					row.add(line.count);		
					data.add(row);
				}

				// Cells are read-only and column classes come from getFieldClass, so the sorter
				// and renderers treat column 1 as Integer.
				DefaultTableModel model = new DefaultTableModel(data,head){
					@Override
					public Class<?> getColumnClass(int column) {
						return StatisticsWorker.this.getFieldClass(column);
					}

					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return false;
					}

					private static final long serialVersionUID = 1L;

				};
				return model;
			}

			/**
			 * Only two columns exist, Module and Count; any other index yields null.
			 */
			protected Class<?> getFieldClass(int column) {
				switch (column) {
				case 0:
					return String.class;
				case 1:
					return Integer.class;
				}
				return null;

			}

		}
}
