/*
 * Collects export settings in a window, then runs an ExportTask that writes the given tree node's
 * data to a file. The constructor builds the widgets through initComponents, fills the field table
 * from the given names, and shows or hides the orientation, map/table and column panels according
 * to what the ExportEngine reports it supports. Pressing OK asks for a file, turns the point
 * limit, date range and options into arguments, saves the enabled field list to the user data,
 * then starts the task and listens to it. Progress events drive the bar, and the window closes
 * itself once the task reports done.
 */
package com.fenrerix.trackgw.table;

import com.fenrerix.common.Utilities;
import com.fenrerix.common.beans.JDatePicker;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.arbo.ArboNode;
import com.fenrerix.trackgw.export.ExportEngine;
import com.fenrerix.trackgw.export.ExportFormat;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Registers itself as the listener of the task it starts, so propertyChange reads progress from
 * the task held in the task field.
 */
public class ExportGui extends JFrame  implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Tree node whose data is exported; it is passed unchanged to the ExportTask.
	 */
	private ArboNode node;
	/**
	 * Null until OK starts an export; canBtnActionPerformed relies on that null to decide to just
	 * close the window.
	 */
	private ExportTask task;

	ResourceBundle bundle = ResourceBundle
			.getBundle("com.fenrerix.trackgw.lang.default");

	ExportEngine engine;
	/**
	 * Model behind the field table; its enabled fields become both the exported columns and the
	 * saved user.exportFields value.
	 */
	private FieldListTableModel flm;
	
	/**
	 * fieldS lists the fields shown enabled at start; the model is filled after initComponents
	 * because the table must exist first.
	 */
	public ExportGui(ExportEngine engine, ArboNode node ,List<String> fieldS) {
		this.node = node;
		this.engine = engine;
		initComponents();

		// Until an edit is committed the field's value stays unset, which is why
		// valBtnActionPerformed can fall back to the text.
		limit.setFormatterFactory(new DefaultFormatterFactory(
				new NumberFormatter()));
		limit.setText("1000");

		progressBar.setStringPainted(true);

		
		flm = new FieldListTableModel();
		flm.setEnabledFields(fieldS.toArray(new String[fieldS.size()]));
		fields.setModel(flm);
		
		// The width settings address columns 0 to 3, so the model must have at least four columns;
		// columns 0 and 2 get fixed widths because min equals max, while 1 and 3 can grow.
		fields.getColumnModel().getColumn(0).setMinWidth(30);
		fields.getColumnModel().getColumn(0).setMaxWidth(30);
		fields.getColumnModel().getColumn(1).setPreferredWidth(150);
		fields.getColumnModel().getColumn(1).setMinWidth(50);
		fields.getColumnModel().getColumn(2).setMinWidth(100);
		fields.getColumnModel().getColumn(2).setMaxWidth(100);
		fields.getColumnModel().getColumn(3).setPreferredWidth(300);

		// Overrides the portrait default set in initComponents; the shared ButtonGroup deselects
		// portraitBtn.
		landBtn.setSelected(true);	
		// Panels for features the engine lacks are hidden, and pack() then runs again so the
		// window fits the remaining components.
		orientPanel.setVisible(this.engine.isOrientable());
		optionPanel.setVisible(this.engine.canExportMap());
		scrollfields.setVisible(this.engine.canChooseColumns());
		// Both dates start empty, so unless the user picks them, null dates reach the ExportTask.
		from.setDate(null);
		to.setDate(null);
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Runs on OK: each widget value is read once here and passed as arguments to a new ExportTask.
	 */
	final void valBtnActionPerformed() {
		File file = chooseFile();
		// Cancelled: nothing is exported, and the window stays open for another choice.
		if (file == null)
			return;

		boolean landscape = landBtn.isSelected();

		// 0 is the value that reaches the task when allPoints is selected.
		int limitPoints = 0;
		// getValue can be null when no edit has been committed; the text is then parsed instead,
		// with 1000 given as the fallback argument.
		if (this.limitPoints.isSelected()) {
			// The formatter's value, as the text may hold grouping separators ("5,000").
			limitPoints = limit.getValue() instanceof Number ? ((Number) limit.getValue()).intValue()
					: Utilities.parseInt(limit.getText(), 1000);
		}

		Calendar cal = Calendar.getInstance();

		Date fdate = from.getDate();
		Date tdate = to.getDate();
		// Dates are adjusted only when both are set; a single date is passed as picked, time of
		// day included. Example: from 3 March 14:25 becomes 3 March 00:00, and to 5 March 09:10
		// becomes 6 March 00:00, so the whole last day lies inside the range.
		if ((fdate != null && tdate != null)) {
			// start at midnight of the first day, end at midnight after the last day
			cal.setTime(fdate);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			fdate = cal.getTime();

			cal.setTime(tdate);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			// Adding the day after zeroing the time moves past the end of the picked day;
			// Calendar.add carries into the next year, so 31 December becomes 1 January.
			cal.add(Calendar.DAY_OF_YEAR, 1);
			cal.set(Calendar.MILLISECOND, 0);
			tdate = cal.getTime();
		}

		ExportFormat ef = new ExportFormat();
		
		ef.pageOrientation = landscape ? PageFormat.LANDSCAPE
				: PageFormat.PORTRAIT;

		// Without map support the option panel is hidden, so its checkboxes are ignored and only
		// the table is exported.
		if(engine.canExportMap()) {
				ef.exportMap = cbMap.isSelected();
				ef.exportTable = cbTable.isSelected();
		} else {
			ef.exportMap = false;
			ef.exportTable = true;
		}
		// A separate list of the enabled fields, handed to filterFields and then to the task.
		List<String> fl = new ArrayList<String>();
		for(String col:flm.getEnabledFields()) {
			fl.add(col);
		}
		
		// Joined with commas, so fields time and speed give "time,speed"; comparing with the
		// stored string means updateItemAttributes is called only when the selection changed or
		// was never saved.
		String newF = String.join(",", flm.getEnabledFields());
		String oldF;
		if((oldF=TrackGW.Request.UserData.get("user.exportFields"))==null || !oldF.equals(newF)) {
			TrackGW.Request.UserData.put("user.exportFields",newF);
			TrackGW.Request.Service.updateItemAttributes(TrackGW.Request.User.id, TrackGW.Request.UserData);
		}
		
		engine.filterFields(fl);
		
		task = new ExportTask(file, this.node, limitPoints, fdate, tdate, engine,fl,ef);
		// The bar stays indeterminate until the first property change event from the task.
		progressBar.setMaximum(100);
		progressBar.setValue(0);
		progressBar.setIndeterminate(true);
		// OK is disabled so no second export can start from this window; Cancel becomes the way to
		// stop the running one.
		canBtn.setEnabled(true);
		valBtn.setEnabled(false);
		task.execute();
		task.addPropertyChangeListener(this);
	}

	/**
	 * With no task, or when cancel(false) returns false because the task already finished or was
	 * cancelled, the window is closed; a successful cancel leaves it open, and false asks not to
	 * interrupt work in progress.
	 */
	final void canBtnActionPerformed() {
		if (task == null || !task.cancel(false)) {
			dispose();
		}
	}

	private JScrollPane scrollfields;
	private JTable fields;
	private JPanel orientPanel;
	private JRadioButton portraitBtn;
	private JRadioButton landBtn;
	private JPanel optionPanel;
	private JCheckBox cbMap;
	private JCheckBox cbTable;
	private JPanel panel3;
	private JLabel fromlbl;
	private JDatePicker from;
	private JLabel tolbl;
	private JDatePicker to;
	private JPanel panel2;
	private JRadioButton allPoints;
	private JRadioButton limitPoints;
	private JFormattedTextField limit;
	private JLabel label1;
	private JProgressBar progressBar;
	private JPanel panel1;
	private JButton valBtn;
	private JButton canBtn;
	
	/**
	 * Builds and lays out every widget; called from the constructor before anything touches the
	 * component fields. The field table sits in column 0 across rows 0 and 1, orientation and
	 * options stack in column 1, and the date, limit, progress and button rows span both columns.
	 */
	private void initComponents() {
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		scrollfields = new JScrollPane();
		fields = new JTable();
		orientPanel = new JPanel();
		portraitBtn = new JRadioButton();
		landBtn = new JRadioButton();
		optionPanel = new JPanel();
		cbMap = new JCheckBox();
		cbTable = new JCheckBox();
		panel3 = new JPanel();
		fromlbl = new JLabel();
		from = new JDatePicker();
		tolbl = new JLabel();
		to = new JDatePicker();
		panel2 = new JPanel();
		allPoints = new JRadioButton();
		limitPoints = new JRadioButton();
		limit = new JFormattedTextField();
		label1 = new JLabel();
		progressBar = new JProgressBar();
		panel1 = new JPanel();
		valBtn = new JButton();
		canBtn = new JButton();

		//======== this ========
		setTitle(bundle.getString("ColumnChoiceExport.Export"));
		// The title bar close button does nothing by itself; the window goes away through Cancel
		// or when the task reports done.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		Container contentPane = getContentPane();
		// Column 0 has weight 1.0 and so takes all extra width for the field table; the trailing
		// 1.0E-4 entries belong to the spare last column and row.
		contentPane.setLayout(new GridBagLayout());
		((GridBagLayout)contentPane.getLayout()).columnWidths = new int[] {0, 0, 0};
		((GridBagLayout)contentPane.getLayout()).rowHeights = new int[] {0, 0, 0, 0, 0, 0, 0};
		((GridBagLayout)contentPane.getLayout()).columnWeights = new double[] {1.0, 0.0, 1.0E-4};
		((GridBagLayout)contentPane.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0E-4};

		//---- fields ----
		fields.setFillsViewportHeight(true);
		fields.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		scrollfields.setViewportView(fields);
		contentPane.add(scrollfields, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 5), 0, 0));

		//======== orientPanel ========
		orientPanel.setBorder(new TitledBorder(null, bundle.getString("ColumnChoiceExport.orientPanel.OrientBorder"), TitledBorder.LEADING, TitledBorder.TOP));
		orientPanel.setLayout(new GridBagLayout());
		((GridBagLayout)orientPanel.getLayout()).columnWidths = new int[] {0, 0};
		((GridBagLayout)orientPanel.getLayout()).rowHeights = new int[] {0, 0, 0};
		((GridBagLayout)orientPanel.getLayout()).columnWeights = new double[] {1.0, 1.0E-4};
		((GridBagLayout)orientPanel.getLayout()).rowWeights = new double[] {0.0, 1.0, 1.0E-4};

		//---- portraitBtn ----
		portraitBtn.setText(bundle.getString("ColumnChoiceExport.Portrait"));
		portraitBtn.setSelected(true);
		orientPanel.add(portraitBtn, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));

		//---- landBtn ----
		landBtn.setText(bundle.getString("ColumnChoiceExport.Landscape"));
		orientPanel.add(landBtn, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));
		contentPane.add(orientPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 0), 0, 0));

		//======== optionPanel ========
		optionPanel.setBorder(new TitledBorder(null, bundle.getString("ColumnChoiceExport.optionPanel.border"), TitledBorder.LEADING, TitledBorder.TOP));
		optionPanel.setLayout(new GridBagLayout());
		((GridBagLayout)optionPanel.getLayout()).columnWidths = new int[] {0, 0};
		((GridBagLayout)optionPanel.getLayout()).rowHeights = new int[] {0, 0, 0};
		((GridBagLayout)optionPanel.getLayout()).columnWeights = new double[] {1.0, 1.0E-4};
		((GridBagLayout)optionPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0E-4};

		//---- cbMap ----
		cbMap.setText("Export map");
		optionPanel.add(cbMap, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 0), 0, 0));

		//---- cbTable ----
		cbTable.setText("Export table");
		cbTable.setSelected(true);
		optionPanel.add(cbTable, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));
		contentPane.add(optionPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 0), 0, 0));

		//======== panel3 ========
		panel3.setLayout(new BoxLayout(panel3, BoxLayout.X_AXIS));

		//---- fromlbl ----
		fromlbl.setText(bundle.getString("ColumnChoiceExport.from"));
		panel3.add(fromlbl);
		panel3.add(from);

		//---- tolbl ----
		tolbl.setText(bundle.getString("ColumnChoiceExport.To"));
		panel3.add(tolbl);
		panel3.add(to);
		contentPane.add(panel3, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 0), 0, 0));

		//======== panel2 ========
		panel2.setLayout(new FlowLayout(FlowLayout.LEFT));

		//---- allPoints ----
		allPoints.setText(bundle.getString("ColumnChoiceExport.AllPoints"));
		panel2.add(allPoints);

		//---- limitPoints ----
		limitPoints.setText(bundle.getString("ColumnChoiceExport.LimitPoints"));
		// limitPoints starts selected, so the limit field is read by default.
		limitPoints.setSelected(true);
		panel2.add(limitPoints);

		//---- limit ----
		limit.setText("1000");
		limit.setColumns(8);
		panel2.add(limit);

		//---- label1 ----
		label1.setText(bundle.getString("ColumnChoiceExport.points"));
		panel2.add(label1);
		contentPane.add(panel2, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 0), 0, 0));
		contentPane.add(progressBar, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 0), 0, 0));

		//======== panel1 ========
		panel1.setLayout(new FlowLayout());

		//---- valBtn ----
		valBtn.setText(bundle.getString("ColumnChoiceExport.OK"));
		valBtn.addActionListener(e -> valBtnActionPerformed());
		panel1.add(valBtn);

		//---- canBtn ----
		canBtn.setText(bundle.getString("ColumnChoiceExport.Cancel"));
		canBtn.addActionListener(e -> canBtnActionPerformed());
		panel1.add(canBtn);
		contentPane.add(panel1, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));
		pack();
		setLocationRelativeTo(null);

		// The groups make each radio pair exclusive; without them portrait and landscape, or all
		// and limited points, could both be selected.
		ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(portraitBtn);
		buttonGroup1.add(landBtn);
		ButtonGroup buttonGroup2 = new ButtonGroup();
		buttonGroup2.add(allPoints);
		buttonGroup2.add(limitPoints);
	}

	/**
	 * Returns null when the dialog is cancelled; otherwise the chosen file, with the engine's
	 * extension forced onto its name.
	 */
	private File chooseFile() {
		Preferences pref = Preferences.userNodeForPackage(this.getClass());

		// The last saved path seeds the chooser; the relative "tmp" is the fallback before
		// anything was stored.
		JFileChooser chooser = new JFileChooser(pref.get("ExportFilePath",
				new File("tmp").getPath()));

		String ext = engine.getFileExtension();
		chooser.setFileFilter(new FileNameExtensionFilter(engine.getFileType(),
				ext));

		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {

			// The path is stored as picked, before the extension is corrected below.
			pref.put("ExportFilePath", chooser.getSelectedFile().getPath());

			File res = chooser.getSelectedFile();

			String fn = res.getName();

			// The last dot counts as the start of the extension, so with ext "csv" the name
			// "report.v2.csv" is kept and "report.v2.txt" becomes "report.v2.csv". A name with
			// no dot simply gets "." + ext appended.
			int idx = fn.lastIndexOf('.');
			if (idx == -1) {
				fn = fn + "." + ext;
				res = new File(res.getParentFile(), fn);
			} else {
				String eext = fn.substring(fn.lastIndexOf('.'));
				// The comparison is case-sensitive: with ext "csv", "data.CSV" becomes "data.csv".
				if (!eext.equals("." + ext)) {
					fn = fn.substring(0, fn.lastIndexOf('.'));
					fn = fn + "." + ext;
					res = new File(res.getParentFile(), fn);
				}
			}
			return res;
		}
		return null;
	}

	/**
	 * Called for each property change of the task: the first event ends indeterminate mode,
	 * progress values then fill the 0 to 100 bar, and once task.done is true the final value is
	 * shown and the window is disposed.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
            progressBar.setIndeterminate(false);
            if (task.done) {
                System.out.println("Export Done");
                progressBar.setValue(task.getProgress());
                dispose();
                return;
            }
            progressBar.setValue(task.getProgress());
	}
 
}
