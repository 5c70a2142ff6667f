/*
 * Builds a Swing sheet of general tracker settings and converts between its controls and a
 * ConfigDictionnary of keyed integer, long and string settings. parseConfig fills the controls
 * from a dictionary and enables or clears groups by the level that ConfigUtils.getEquivalentJRE
 * reports. extractConfig writes the controls back: it packs checkboxes into bit masks, turns volt
 * fields into thousandths and shifts the daily time by the local zone offset. isApplicable sets
 * which panels are visible for the module type, and both parse and extract read that visibility
 * for the analog message and external cut-off fields, so it is expected to run first. Four
 * checkboxes form a group in which selecting one clears the other three, and several handlers show
 * warnings from the resource bundle.
 */
package com.fenrerix.trackgw.config.balise;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.config.ConfigSheet;
import com.fenrerix.trackgw.config.ConfigSheets;
import com.fenrerix.trackgw.config.ConfigUtils;
import com.fenrerix.trackgw.config.geofence.SheetGeofence;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class SheetGeneral extends JPanel implements ConfigSheet {
	private static final long serialVersionUID = 1L;
	/**
	 * Returned by getIcon; getDisabledIcon returns null, so this is the sheet's only icon.
	 */
	protected Icon sheetIcon = ImageLoader.createImageIcon("geneBtn.png");
	/**
	 * Filled from the bundle at the end of initComponents and returned unchanged by getTitle.
	 */
	protected String title;
	/**
	 * The mutually exclusive group used by setCheckBox; it is filled in the constructor after
	 * initComponents, because the checkbox fields are still null before that.
	 */
	private JCheckBox[] jcbGrp = new JCheckBox[4];

	/**
	 * Instance bundle read by the action handlers for warning texts; initComponents declares its
	 * own local bundle with the same base name and does not use this field.
	 */
	ResourceBundle bundle = ResourceBundle
			.getBundle("com.fenrerix.trackgw.lang.default"); //$NON-NLS-1$

	/**
	 * Order matters here: initComponents must create the components first, then the group array
	 * and the editors and formatters can be attached to them.
	 */
	public SheetGeneral() {
		super();
		initComponents();
		// Fixes the group order; setCheckBox walks all four slots, so a null slot here would throw
		// when any group box is selected.
		jcbGrp[0] = genHibernate;
		jcbGrp[1] = dailyEnable;
		jcbGrp[2] = idleDisable;
		jcbGrp[3] = hushEnable;
		// The pattern shows the spinner value with a millivolt suffix, e.g. 3800 is shown as "3800
		// mV"; the 3700 to 3900 range comes from the model set in initComponents.
		batThreshold
				.setEditor(new JSpinner.NumberEditor(batThreshold, "# mV")); //$NON-NLS-1$
		// Positive and negative subpatterns let the sign appear after the prefix: +2 is shown as
		// "GMT+2" and -3 as "GMT-3", within the model's -12 to 12 range.
		genTZ
				.setEditor(new JSpinner.NumberEditor(genTZ, "GMT+#;GMT-#")); //$NON-NLS-1$

		final DecimalFormat format = new DecimalFormat("# s"); //$NON-NLS-1$
		format.setMinimumIntegerDigits(0);
		format.setMaximumIntegerDigits(5);
		final NumberFormatter formatter = new NumberFormatter(format);

		final NumberFormat intFormat = NumberFormat.getInstance();
		intFormat.setMinimumIntegerDigits(0);
		intFormat.setMaximumIntegerDigits(5);
		// hushDelay gets a plain integer formatter for its default, display and edit states, so
		// its parsed value comes back as a Long, which extractConfig casts directly.
		final NumberFormatter intFormatter = new NumberFormatter(NumberFormat
				.getIntegerInstance());
		hushDelay.setFormatterFactory(new DefaultFormatterFactory(intFormatter,
				intFormatter, intFormatter));

		// One number format with at most two fraction digits, so 11.456 is shown as 11.46; at
		// least one integer digit means 0.5 is shown as "0.5" and not ".5".
		final NumberFormat numberFormater = DecimalFormat.getNumberInstance();
		numberFormater.setMinimumFractionDigits(0);
		numberFormater.setMaximumFractionDigits(2);
		numberFormater.setMinimumIntegerDigits(1);
		numberFormater.setMaximumFractionDigits(2);
		// Bounds 0 to 36 apply to both external voltage fields, which share this one formatter
		// instance; an edit outside the range is rejected by the formatter.
		final NumberFormatter numberFormatter = new NumberFormatter(
				numberFormater);
		numberFormatter.setMinimum(new Double(0.0));
		numberFormatter.setMaximum(new Double(36.0));
		lowExt.setFormatterFactory(new DefaultFormatterFactory(numberFormatter));
		disextVoltage.setFormatterFactory(new DefaultFormatterFactory(
				numberFormatter));

		// The analog field gets its own formatter on the same number format, because its upper
		// bound of 24 differs from the external fields.
		final NumberFormatter analogNumberFormatter = new NumberFormatter(
				numberFormater);
		analogNumberFormatter.setMinimum(new Double(0.0));
		analogNumberFormatter.setMaximum(new Double(24.0));
		anaThreshold.setFormatterFactory(new DefaultFormatterFactory(
				analogNumberFormatter));
		// Starts at 0 so extractConfig can parse a number even if parseConfig never ran.
		anaThreshold.setValue(new Float(0));
	}

	/**
	 * Runs when the user clicks the hibernate box: it applies the group rule, repeats the clearing
	 * of idleDisable, warns, and then disables the geofence sheet while hibernate is on.
	 */
	private void genHibernateActionPerformed(ActionEvent e) {
		// Programmatic setSelected on the other boxes fires no action events, so their own
		// handlers and warnings do not run when setCheckBox clears them.
		setCheckBox(genHibernate);
		if (genHibernate.isSelected()) {
			idleDisable.setSelected(false);
			String msg = bundle.getString("SheetGeneral.HibernateAl"); //$NON-NLS-1$
			TrackGW.Action.Warning("GeoPisteur", msg); //$NON-NLS-1$
		}
		// Keeps the geofence sheet's enabled state as the inverse of this box; extractConfig sets
		// the same state again, so it also follows values loaded by parseConfig.
		ConfigSheets.setSheetEnable(SheetGeofence.class, !genHibernate.isSelected());
	}

	@SuppressWarnings("boxing")
	private void dailyEnableActionPerformed() {
		setCheckBox(dailyEnable);
		if (dailyEnable.isSelected()) {

			String msg = bundle.getString("SheetGeneral.DayTransfer1") + dailyHH.getValue() + ":" + dailyMM.getValue(); //$NON-NLS-1$ //$NON-NLS-2$
			TrackGW.Action.Warning("GeoPisteur", msg); //$NON-NLS-1$
		}
	}

	/**
	 * Idle disable and hibernate cannot both be on; setCheckBox already clears hibernate through
	 * the group, and the explicit clear keeps the pair exclusive in any case.
	 */
	private void idleDisableActionPerformed() {
		setCheckBox(idleDisable);
		if (idleDisable.isSelected()) {
			genHibernate.setSelected(false);

			String msg = bundle.getString("SheetGeneral.IdleDisableAl"); //$NON-NLS-1$
			TrackGW.Action.Warning("GeoPisteur", msg); //$NON-NLS-1$
		}
	}

	/**
	 * Only acts when the box has just been selected: every other group member is cleared.
	 * Unselecting a box leaves the rest as they are, so all four may end up unselected.
	 */
	private void setCheckBox(JCheckBox cb) {
		if (cb.isSelected()) {
			for (int i = 0; i < jcbGrp.length; i++) {
				if (jcbGrp[i] != cb) {
					jcbGrp[i].setSelected(false);
				}
			}
			return;
		}
	}


	/**
	 * Clearing the box resets the threshold to 0 before disabling the field, so extractConfig
	 * never sees a stale value from a disabled field.
	 */
	private void extBatLowAlertActionPerformed(ActionEvent e) {
		if (!extBatLowAlert.isSelected()) {
			lowExt.setValue(0);
		}
		lowExt.setEnabled(extBatLowAlert.isSelected());
	}


	/**
	 * Shows its message only when the box is turned on, through Alert rather than Warning; turning
	 * it off is silent.
	 */
	private void packPileActionPerformed(ActionEvent e) {
		if (packPile.isSelected()) {
			String msg = bundle.getString("SheetGeneral.ExtBattAlert"); //$NON-NLS-1$
			TrackGW.Action.Alert("GeoPisteur", msg); //$NON-NLS-1$
		}
	}

	/**
	 * Same pattern as the external alert: unchecking sets the threshold to 0 and disables the
	 * field.
	 */
	private void analogInJcbActionPerformed(ActionEvent e) {
		if (!analogInJcb.isSelected()) {
			anaThreshold.setValue(new Float(0));
		}
		anaThreshold.setEnabled(analogInJcb.isSelected());
	}

	final void hushDelayFocusGained(FocusEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			// invokeLater defers the selection until focus handling has finished; a selection made
			// during focusGained can be reset by that handling. The whole text is selected.
			public void run() {
				hushDelay.select(0, hushDelay.getText().length());
			}
		});
	}

	/**
	 * The delay field is enabled only while hushEnable is selected; selecting it also clears the
	 * other three group members.
	 */
	private void hushEnableActionPerformed(ActionEvent e) {
		setCheckBox(hushEnable);
		hushDelay.setEnabled(hushEnable.isSelected());
	}

	/**
	 * Unchecking resets the cut-off voltage to 0 before disabling the field.
	 */
	private void disextVoltageEnActionPerformed() {
		if (!disextVoltageEn.isSelected()) {
			disextVoltage.setValue(0);
		}
		disextVoltage.setEnabled(disextVoltageEn.isSelected());
	}

	/**
	 * Creates every component, lays them out in nested GridBagLayouts inside a scroll pane, and
	 * wires the listeners; the constructor must call it before anything else touches the fields.
	 */
	private void initComponents() {
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		scrollPane1 = new JScrollPane();
		panel1 = new JPanel();
		genPanel = new JPanel();
		label1 = new JLabel();
		genTZ = new JSpinner();
		genDST = new JCheckBox();
		genDisOnOff = new JCheckBox();
		panel3 = new JPanel();
		batLowAlert = new JCheckBox();
		label2 = new JLabel();
		batThreshold = new JSpinner();
		lbLowBatScaling = new JLabel();
		lowBatScaling = new JSpinner();
		batEmptyAlert = new JCheckBox();
		packPile = new JCheckBox();
		extPowerPane = new JPanel();
		extBatLowAlert = new JCheckBox();
		lowExt = new JFormattedTextField();
		label5 = new JLabel();
		disextVoltageEn = new JCheckBox();
		disextVoltage = new JFormattedTextField();
		disextLb1 = new JLabel();
		disextSpeedEn = new JCheckBox();
		disextAllowCharging = new JCheckBox();
		ledsPanel = new JPanel();
		ledGps = new JCheckBox();
		ledBattery = new JCheckBox();
		sensiblePanel = new JPanel();
		genHibernate = new JCheckBox();
		idleDisable = new JCheckBox();
		dailyTransfer = new JPanel();
		dailyEnable = new JCheckBox();
		HHlabel = new JLabel();
		dailyHH = new JSpinner();
		mmLabel = new JLabel();
		dailyMM = new JSpinner();
		hushEnable = new JCheckBox();
		hushDelay = new JFormattedTextField();
		anaPane = new JPanel();
		analogInJcb = new JCheckBox();
		label6 = new JLabel();
		anaThreshold = new JFormattedTextField();
		label7 = new JLabel();
		label8 = new JLabel();
		anaReachAlert = new JToggleButton();
		anaDropAlert = new JToggleButton();
		lbAnaMsg = new JLabel();
		anaMessage = new JTextField();
		panel5 = new JPanel();
		label3 = new JLabel();
		devJava = new JTextField();
		devDebug = new JCheckBox();
		
				//======== this ========
				setLayout(new BorderLayout());
		
				//======== panel1 ========
				{
					// Outer grid of two columns; only the second column has weight, so extra width
					// goes there. Sub-panels are placed in rows 0 to 5, and the panels that span
					// both columns use a width of 2.
					panel1.setLayout(new GridBagLayout());
					((GridBagLayout)panel1.getLayout()).columnWidths = new int[3];
					((GridBagLayout)panel1.getLayout()).rowHeights = new int[8];
					((GridBagLayout)panel1.getLayout()).columnWeights = new double[] {0.0, 1.0, 1.0E-4};
					((GridBagLayout)panel1.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0E-4};
		
					//======== genPanel ========
					{
						genPanel.setBorder(new TitledBorder(null, bundle.getString("SheetGeneral.label8.text"), TitledBorder.CENTER, TitledBorder.TOP));
						genPanel.setLayout(new GridBagLayout());
						((GridBagLayout)genPanel.getLayout()).columnWidths = new int[] {0, 0, 105, 0, 0, 0, 0};
						((GridBagLayout)genPanel.getLayout()).rowHeights = new int[3];
						((GridBagLayout)genPanel.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 1.0E-4};
						((GridBagLayout)genPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0E-4};
		
						//---- label1 ----
						label1.setText(bundle.getString("SheetGeneral.label1.text"));
						genPanel.add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- genTZ ----
						genTZ.setModel(new SpinnerNumberModel(0, -12, 12, 1));
						genTZ.setToolTipText(bundle.getString("SheetGeneral.genTZ.toolTipText"));
						genPanel.add(genTZ, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- genDST ----
						genDST.setText(bundle.getString("SheetGeneral.genDST.text"));
						genDST.setToolTipText(bundle.getString("SheetGeneral.genDST.toolTipText"));
						genPanel.add(genDST, new GridBagConstraints(3, 0, 3, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 0), 0, 0));
		
						//---- genDisOnOff ----
						genDisOnOff.setText(bundle.getString("SheetGeneral.genDisOnOff.text"));
						genDisOnOff.setToolTipText(bundle.getString("SheetGeneral.genDisOnOff.toolTipText"));
						genPanel.add(genDisOnOff, new GridBagConstraints(0, 1, 6, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
					}
					panel1.add(genPanel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 5, 0), 0, 0));
		
					//======== panel3 ========
					{
						panel3.setBorder(new TitledBorder(null, bundle.getString("SheetGeneral.label9.text"), TitledBorder.CENTER, TitledBorder.TOP));
						panel3.setLayout(new GridBagLayout());
						((GridBagLayout)panel3.getLayout()).columnWidths = new int[] {0, 0, 105, 0, 0};
						((GridBagLayout)panel3.getLayout()).rowHeights = new int[5];
						((GridBagLayout)panel3.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0E-4};
						((GridBagLayout)panel3.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0E-4};
		
						//---- batLowAlert ----
						batLowAlert.setText(bundle.getString("SheetGeneral.batLowAlert.text"));
						batLowAlert.setToolTipText(bundle.getString("SheetGeneral.batLowAlert.toolTipText"));
						panel3.add(batLowAlert, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- label2 ----
						label2.setText(bundle.getString("SheetGeneral.Threshold"));
						label2.setHorizontalAlignment(SwingConstants.TRAILING);
						panel3.add(label2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- batThreshold ----
						batThreshold.setModel(new SpinnerNumberModel(3800, 3700, 3900, 50));
						panel3.add(batThreshold, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- lbLowBatScaling ----
						lbLowBatScaling.setText(bundle.getString("SheetGeneral.lbLowBatScaling.text_2"));
						lbLowBatScaling.setHorizontalAlignment(SwingConstants.TRAILING);
						lbLowBatScaling.setToolTipText(bundle.getString("SheetGeneral.lbLowBatScaling.toolTipText"));
						panel3.add(lbLowBatScaling, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- lowBatScaling ----
						lowBatScaling.setModel(new SpinnerNumberModel(1, 1, 10, 1));
						lowBatScaling.setEnabled(false);
						panel3.add(lowBatScaling, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- batEmptyAlert ----
						batEmptyAlert.setText(bundle.getString("SheetGeneral.batEmptyAlert.text"));
						batEmptyAlert.setToolTipText(bundle.getString("SheetGeneral.batEmptyAlert.toolTipText"));
						panel3.add(batEmptyAlert, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- packPile ----
						packPile.setText(bundle.getString("SheetGeneral.Plugged"));
						packPile.setToolTipText(bundle.getString("SheetGeneral.packPile.toolTipText"));
						packPile.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								packPileActionPerformed(e);
							}
						});
						panel3.add(packPile, new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 5), 0, 0));
					}
					panel1.add(panel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 5, 5), 0, 0));
		
					//======== extPowerPane ========
					{
						extPowerPane.setBorder(new TitledBorder(null, bundle.getString("SheetGeneral.ExtBatt"), TitledBorder.CENTER, TitledBorder.TOP));
						extPowerPane.setLayout(new GridBagLayout());
						((GridBagLayout)extPowerPane.getLayout()).columnWidths = new int[5];
						((GridBagLayout)extPowerPane.getLayout()).rowHeights = new int[5];
						((GridBagLayout)extPowerPane.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 1.0, 1.0E-4};
						((GridBagLayout)extPowerPane.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0E-4};
		
						//---- extBatLowAlert ----
						extBatLowAlert.setText(bundle.getString("SheetGeneral.extBatLowAlert.text"));
						extBatLowAlert.setToolTipText(bundle.getString("SheetGeneral.extBatLowAlert.toolTipText"));
						extBatLowAlert.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								extBatLowAlertActionPerformed(e);
							}
						});
						extPowerPane.add(extBatLowAlert, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- lowExt ----
						lowExt.setColumns(4);
						extPowerPane.add(lowExt, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- label5 ----
						label5.setText(bundle.getString("SheetGeneral.label4.text"));
						extPowerPane.add(label5, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 0), 0, 0));
		
						//---- disextVoltageEn ----
						disextVoltageEn.setText(bundle.getString("SheetGeneral.disextVoltageEn.text"));
						disextVoltageEn.setToolTipText(bundle.getString("SheetGeneral.disextVoltageEn.toolTipText"));
						// Both handlers run for this box, so toggling it also resets and toggles
						// the low-voltage field according to extBatLowAlert's state.
						disextVoltageEn.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								extBatLowAlertActionPerformed(e);
								disextVoltageEnActionPerformed();
							}
						});
						extPowerPane.add(disextVoltageEn, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- disextVoltage ----
						disextVoltage.setColumns(4);
						extPowerPane.add(disextVoltage, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- disextLb1 ----
						disextLb1.setText(bundle.getString("SheetGeneral.disextLb1.text_2"));
						extPowerPane.add(disextLb1, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 0), 0, 0));
		
						//---- disextSpeedEn ----
						disextSpeedEn.setText(bundle.getString("SheetGeneral.disextSpeedEn.text_2"));
						disextSpeedEn.setToolTipText(bundle.getString("SheetGeneral.disextSpeedEn.toolTipText"));
						extPowerPane.add(disextSpeedEn, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 0), 0, 0));
		
						//---- disextAllowCharging ----
						disextAllowCharging.setText(bundle.getString("SheetGeneral.disextAllowCharging.text"));
						// Shown as checked but never user-editable; enableExternalPanel disables
						// it again after enabling the rest of the panel.
						disextAllowCharging.setSelected(true);
						disextAllowCharging.setEnabled(false);
						disextAllowCharging.setToolTipText(bundle.getString("SheetGeneral.disextAllowCharging.toolTipText"));
						extPowerPane.add(disextAllowCharging, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
					}
					panel1.add(extPowerPane, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 5, 0), 0, 0));
		
					//======== ledsPanel ========
					{
						ledsPanel.setBorder(new TitledBorder(null, bundle.getString("SheetGeneral.label10.text"), TitledBorder.CENTER, TitledBorder.TOP));
						ledsPanel.setLayout(new GridBagLayout());
						((GridBagLayout)ledsPanel.getLayout()).columnWidths = new int[] {0, 0, 105, 0, 0, 0, 0};
						((GridBagLayout)ledsPanel.getLayout()).rowHeights = new int[3];
						((GridBagLayout)ledsPanel.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 1.0E-4};
						((GridBagLayout)ledsPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0E-4};
		
						//---- ledGps ----
						ledGps.setText(bundle.getString("SheetGeneral.ledGps.text"));
						ledGps.setToolTipText(bundle.getString("SheetGeneral.ledGps.toolTipText"));
						ledsPanel.add(ledGps, new GridBagConstraints(0, 0, 6, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 0), 0, 0));
		
						//---- ledBattery ----
						ledBattery.setText(bundle.getString("SheetGeneral.ledBattery.text"));
						ledBattery.setToolTipText(bundle.getString("SheetGeneral.ledBattery.toolTipText"));
						ledsPanel.add(ledBattery, new GridBagConstraints(0, 1, 6, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
					}
					panel1.add(ledsPanel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 5, 0), 0, 0));
		
					//======== sensiblePanel ========
					{
						sensiblePanel.setBorder(new TitledBorder(null, bundle.getString("SheetGeneral.SensitiveSettings"), TitledBorder.CENTER, TitledBorder.TOP));
						sensiblePanel.setLayout(new GridBagLayout());
						((GridBagLayout)sensiblePanel.getLayout()).columnWidths = new int[3];
						((GridBagLayout)sensiblePanel.getLayout()).rowHeights = new int[5];
						((GridBagLayout)sensiblePanel.getLayout()).columnWeights = new double[] {0.0, 0.0, 1.0E-4};
						((GridBagLayout)sensiblePanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0E-4};
		
						//---- genHibernate ----
						genHibernate.setText(bundle.getString("SheetGeneral.genHibernate.text"));
						genHibernate.setToolTipText(bundle.getString("SheetGeneral.genHibernate.toolTipText"));
						genHibernate.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								genHibernateActionPerformed(e);
							}
						});
						sensiblePanel.add(genHibernate, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 0), 0, 0));
		
						//---- idleDisable ----
						idleDisable.setText(bundle.getString("SheetGeneral.idleDisable.text"));
						idleDisable.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								idleDisableActionPerformed();
							}
						});
						sensiblePanel.add(idleDisable, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 0), 0, 0));
		
						//======== dailyTransfer ========
						{
							dailyTransfer.setLayout(new GridBagLayout());
							((GridBagLayout)dailyTransfer.getLayout()).columnWidths = new int[7];
							((GridBagLayout)dailyTransfer.getLayout()).rowHeights = new int[2];
							((GridBagLayout)dailyTransfer.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0E-4};
							((GridBagLayout)dailyTransfer.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};
		
							//---- dailyEnable ----
							dailyEnable.setText(bundle.getString("SheetGeneral.dailyEnable.text"));
							dailyEnable.setToolTipText(bundle.getString("SheetGeneral.dailyEnable.toolTipText"));
							dailyEnable.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									dailyEnableActionPerformed();
								}
							});
							dailyTransfer.add(dailyEnable, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 5), 0, 0));
		
							//---- HHlabel ----
							HHlabel.setText(bundle.getString("SheetGeneral.HHlabel.text"));
							dailyTransfer.add(HHlabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 5), 0, 0));
		
							//---- dailyHH ----
							dailyHH.setModel(new SpinnerNumberModel(1, 0, 23, 1));
							dailyTransfer.add(dailyHH, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 5), 0, 0));
		
							//---- mmLabel ----
							mmLabel.setText(bundle.getString("SheetGeneral.mmLabel.text"));
							dailyTransfer.add(mmLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 5), 0, 0));
		
							//---- dailyMM ----
							dailyMM.setModel(new SpinnerNumberModel(0, 0, 59, 1));
							dailyTransfer.add(dailyMM, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 5), 0, 0));
						}
						sensiblePanel.add(dailyTransfer, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 0), 0, 0));
		
						//---- hushEnable ----
						hushEnable.setText(bundle.getString("SheetGeneral.hushEnable.text"));
						hushEnable.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								hushEnableActionPerformed(e);
							}
						});
						sensiblePanel.add(hushEnable, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 5), 0, 0));
		
						//---- hushDelay ----
						hushDelay.setColumns(5);
						hushDelay.setToolTipText(bundle.getString("SheetGeneral.hushDelay.toolTipText"));
						// Selects the whole text when the field gains focus, so typing replaces
						// the old delay.
						hushDelay.addFocusListener(new FocusAdapter() {
							@Override
							public void focusGained(FocusEvent e) {
								hushDelayFocusGained(e);
							}
						});
						sensiblePanel.add(hushDelay, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
					}
					panel1.add(sensiblePanel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 5, 0), 0, 0));
		
					//======== anaPane ========
					{
						anaPane.setBorder(new TitledBorder(null, bundle.getString("SheetGeneral.anaPane.border"), TitledBorder.CENTER, TitledBorder.TOP));
						anaPane.setLayout(new GridBagLayout());
						((GridBagLayout)anaPane.getLayout()).columnWidths = new int[8];
						((GridBagLayout)anaPane.getLayout()).rowHeights = new int[3];
						((GridBagLayout)anaPane.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0E-4};
						((GridBagLayout)anaPane.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0E-4};
		
						//---- analogInJcb ----
						analogInJcb.setText(bundle.getString("SheetGeneral.analogInJcb.text"));
						analogInJcb.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								analogInJcbActionPerformed(e);
							}
						});
						anaPane.add(analogInJcb, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- label6 ----
						label6.setText(bundle.getString("SheetGeneral.Threshold"));
						anaPane.add(label6, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- anaThreshold ----
						anaThreshold.setColumns(4);
						anaPane.add(anaThreshold, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- label7 ----
						label7.setText(bundle.getString("SheetGeneral.Volts"));
						anaPane.add(label7, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- label8 ----
						label8.setText(bundle.getString("SheetGeneral.SMSAlert"));
						anaPane.add(label8, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- anaReachAlert ----
						anaReachAlert.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/frontUp.png")));
						anaPane.add(anaReachAlert, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- anaDropAlert ----
						anaDropAlert.setToolTipText(bundle.getString("SheetGeneral.anaDropAlert.toolTipText"));
						anaDropAlert.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/frontDown.png")));
						anaPane.add(anaDropAlert, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 0), 0, 0));
		
						//---- lbAnaMsg ----
						lbAnaMsg.setText(bundle.getString("SheetGeneral.lbAnaMsg.text_2"));
						anaPane.add(lbAnaMsg, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 5), 0, 0));
						anaPane.add(anaMessage, new GridBagConstraints(1, 1, 6, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
					}
					panel1.add(anaPane, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 5, 0), 0, 0));
		
					//======== panel5 ========
					{
						panel5.setBorder(new TitledBorder(null, bundle.getString("SheetGeneral.label11.text"), TitledBorder.CENTER, TitledBorder.TOP));
						panel5.setLayout(new GridBagLayout());
						((GridBagLayout)panel5.getLayout()).columnWidths = new int[] {0, 0, 105, 0, 0, 0, 0};
						((GridBagLayout)panel5.getLayout()).rowHeights = new int[3];
						((GridBagLayout)panel5.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 1.0E-4};
						((GridBagLayout)panel5.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0E-4};
		
						//---- label3 ----
						label3.setText(bundle.getString("SheetGeneral.label3.text"));
						panel5.add(label3, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- devJava ----
						devJava.setColumns(30);
						devJava.setToolTipText(bundle.getString("SheetGeneral.devJava.toolTipText"));
						panel5.add(devJava, new GridBagConstraints(2, 0, 3, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 5, 5), 0, 0));
		
						//---- devDebug ----
						devDebug.setText(bundle.getString("SheetGeneral.devDebug.text"));
						devDebug.setToolTipText(bundle.getString("SheetGeneral.devDebug.toolTipText"));
						panel5.add(devDebug, new GridBagConstraints(0, 1, 6, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
					}
					panel1.add(panel5, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 5, 0), 0, 0));
				}
				// The outer panel sits in a scroll pane in the centre of this sheet's
				// BorderLayout, so a long form scrolls and does not get cut off.
				scrollPane1.setViewportView(panel1);
				add(scrollPane1, BorderLayout.CENTER);
		// Takes the title from the local bundle, which has the same base name as the instance
		// field.
		title = bundle.getString("SheetGeneral.Title"); //$NON-NLS-1$
	}

	/**
	 * @see com.fenrerix.trackgw.config.ConfigSheet#extractConfig(com.fenrerix.common.ConfigDictionnary)
	 */
	@Override
	@SuppressWarnings("boxing")
	public void extractConfig(ConfigDictionnary dict) {
		// java & debug
		dict.setNEString("Java.MainClass", devJava.getText()); //$NON-NLS-1$
		// Boolean boxes are written as 1 or 0 throughout; the NZ setters are used for most keys,
		// including some that may be 0.
		dict
				.setNZInteger("System.ExtendedDebug", devDebug.isSelected() ? 1 : 0); //$NON-NLS-1$

		// battery
		int alert = 0;
		if (batEmptyAlert.isSelected()) {
			alert += 0x01;
		}
		if (batLowAlert.isSelected()) {
			alert += 0x02;
		}
		dict.setNZInteger("Battery.Alert", alert); //$NON-NLS-1$
		dict
				.setNZInteger("Battery.Threshold", (Integer) batThreshold.getValue()); //$NON-NLS-1$
		// Scaling is written only when the spinner is enabled, so for devices where parseConfig
		// disabled it the key is left as the dictionary had it.
		if (lowBatScaling.isEnabled())
			dict.setInteger("Battery.Scaling", (Integer) lowBatScaling//$NON-NLS-1$
					.getValue());

		// time
		dict.setNZInteger("UserTime.Offset", (Integer) genTZ.getValue()); //$NON-NLS-1$
		dict.setNZInteger("UserTime.UseDST", genDST.isSelected() ? 1 : 0); //$NON-NLS-1$

		// general
		dict.setNZInteger("System.ExtPowerHysteresis", packPile.isSelected() ? 1 //$NON-NLS-1$
				: 0);
		
		// Volts become thousandths: 11.5 becomes 11500. Values are truncated, so 11.4999 gives
		// 11499. A value that cannot be parsed, including the text "null" from a null value, falls
		// back to 0, and 0 is also written when the box is unchecked.
		try {
			final Float lowInput= Float.parseFloat(lowExt.getValue() + ""); //$NON-NLS-1$
			if(extBatLowAlert.isSelected()){
				dict.setNZInteger("System.ExternalVoltageAlert",(int) (lowInput * 1000));
			} else {
				dict.setNZInteger("System.ExternalVoltageAlert",0);
			}
		} catch (Exception e) {
			dict.setNZInteger("System.ExternalVoltageAlert",0);
		}


		// Bit mask: GPS LED is 0x01, battery LED is 0x02; parseConfig decodes it the same way.
		int leds= 0;
		if(ledGps.isSelected()){
			leds+= 0x01;
		}
		if(ledBattery.isSelected()){
			leds+= 0x02;
		}
		dict.setNZInteger("System.LedsOverride",leds);

		// devices functions
		dict
			.setNZInteger("Tracking.Standby", genHibernate.isSelected() ? 1 : 0); //$NON-NLS-1$
		dict.setNZInteger("System.IgnoreOnOffSwitch", //$NON-NLS-1$
				genDisOnOff.isSelected() ? 1 : 0);
		dict.setNZInteger("Tracking.ActiveWait", idleDisable.isSelected() ? 1 : 0); //$NON-NLS-1$

		// alert
		dict.setNZInteger("Tracking.DailyReport", dailyEnable.isSelected() ? 1 //$NON-NLS-1$
				: 0);
		// The spinners use integer models, so these casts hold as long as only integers are set on
		// them.
		int hours = (Integer) dailyHH.getValue();
		int minutes = (Integer) dailyMM.getValue();
		// the daily time is entered in local time and stored relative to UTC
		int clientTime = minutes * 60 + hours * 3600;
		int trackerTime = clientTime - TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
		if (trackerTime < 0)
			trackerTime += 3600 * 24;
		if (trackerTime >= 3600 * 24)
			trackerTime -= 3600 * 24;
		dict.setNZInteger("Tracking.DailyTime", trackerTime); //$NON-NLS-1$
		// The key is always computed and written, then removed when daily reporting is off, so a
		// disabled report leaves no DailyTime entry.
		if(!dailyEnable.isSelected()){
			dict.remove("Tracking.DailyTime");
		}

		// Applies the geofence sheet rule again here, so the state follows hibernate values loaded
		// by parseConfig and not only user clicks.
		ConfigSheets.setSheetEnable(SheetGeofence.class, !genHibernate.isSelected());

		// basic analog input alerts
		try {
			final Float analogInput= Float.parseFloat(anaThreshold.getValue() + ""); //$NON-NLS-1$
			if(analogInJcb.isSelected()){
				dict.setNZInteger("System.AnalogVoltageAlert",(int) (analogInput * 1000));
			} else {
				dict.setNZInteger("System.AnalogVoltageAlert",0);
			}
		} catch (Exception e) {
			dict.setNZInteger("System.AnalogVoltageAlert",0);
		}

		// The analog message is written only if some edge alert is set and isApplicable left the
		// message field visible.
		final int alertState= analogHelper(dict);
		if(alertState > 0 && anaMessage.isVisible()) dict.setNEString("System.AnalogMessage", anaMessage.getText()); //$NON-NLS-1$
	
		// hushDelay holds a Long from its integer formatter; a null or 0 delay, or an unchecked
		// box, writes 0.
		final Long sleepVal= (Long) hushDelay.getValue();
		if(hushEnable.isSelected() && sleepVal != null && sleepVal != 0){
			dict.setLong("Tracking.EnableOnMove", sleepVal);//$NON-NLS-1$			
		} else {
			dict.setLong("Tracking.EnableOnMove", 0);//$NON-NLS-1$
		}
	
		// Stays 0 when the box is unchecked or parsing fails, and then the 0 is written;
		// enableExtdisPanel clears the box on devices without this feature.
		int extDisVoltage = 0;
		if(disextVoltageEn.isSelected()){
			try {
				final Float thres = Float.parseFloat(disextVoltage.getValue() + ""); //$NON-NLS-1$
				extDisVoltage = (int) (thres * 1000);
			} catch (Exception e) {
			}
		}
		dict.setNZInteger("ExtPower.DisVoltage", extDisVoltage);
		// Writes 10 when the speed box is checked, 0 otherwise; parseConfig only checks whether it
		// is nonzero.
		dict.setNZInteger("ExtPower.DisSpeed", disextSpeedEn.isSelected() ? 10 :0);
	}

	/**
	 * @see com.fenrerix.trackgw.config.ConfigSheet#getComponent()
	 */
	@Override
	public JComponent getComponent() {
		return this;
	}

	/**
	 * @see com.fenrerix.trackgw.config.ConfigSheet#getIcon()
	 */
	@Override
	public Icon getIcon() {
		return sheetIcon;
	}

	/**
	 * @see com.fenrerix.trackgw.config.ConfigSheet#getDisabledIcon()
	 */
	@Override
	public Icon getDisabledIcon() {
		return null;
	}

	/**
	 * @see com.fenrerix.trackgw.config.ConfigSheet#getTitle()
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * @see com.fenrerix.trackgw.config.ConfigSheet#isAllowed(com.fenrerix.common.ConfigDictionnary)
	 */
	@Override
	public boolean isAllowed(ConfigDictionnary dict) {
		// Access depends only on TrackGW.check with a fixed key; the dictionary argument is not
		// used.
		return TrackGW.check("Ca");
	}

	// edge alert bits: 1 = rising, 2 = falling
	private int analogHelper(ConfigDictionnary dict){
		int alertState= 0;
		if(anaReachAlert.isSelected()){
			alertState++;
			if(anaDropAlert.isSelected()){
				alertState+= 2;
			}
		} else {
			if(anaDropAlert.isSelected()){
				alertState+= 2;
			}
		}
		dict.setNZInteger("System.AnalogEdgeAlert", alertState);
		return alertState;
	}

	/**
	 * Enables or disables every child of the external panel and the panel itself, then forces the
	 * fixed charging box back to disabled. Called from parseConfig, this overrides the enabled
	 * states that isApplicable set on children such as extBatLowAlert.
	 */
	private void enableExternalPanel(boolean on) {
		for (int i = 0; i < extPowerPane.getComponentCount(); i++) {
			extPowerPane.getComponent(i).setEnabled(on);
		}
		extPowerPane.setEnabled(on);
		disextAllowCharging.setEnabled(false);
	}

	/**
	 * Sets all children of the analog panel, toggle buttons and message field included, to the
	 * same enabled state.
	 */
	private void enableAnaPanel(boolean on) {
		for (int i = 0; i < anaPane.getComponentCount(); i++) {
			anaPane.getComponent(i).setEnabled(on);
		}
		anaPane.setEnabled(on);
	}

	@Override
	@SuppressWarnings("boxing")
	public void parseConfig(ConfigDictionnary dict, ConfigDictionnary infoDict,
			ConfigDictionnary status) {
		// The level from ConfigUtils.getEquivalentJRE decides which groups below are loaded or
		// cleared; the start-type flag comes from the info dictionary, not from the module type.
		int eqVer = ConfigUtils.getEquivalentJRE(infoDict);
		boolean isStart = "GeoV5Start".equals(infoDict.getString("sa.info.type")); //$NON-NLS-1$

		devJava.setText(dict.getString("Java.MainClass")); //$NON-NLS-1$
		devDebug
				.setSelected(dict.getInteger("System.ExtendedDebug") != 0); //$NON-NLS-1$

		int alert = dict.getInteger("Battery.Alert"); //$NON-NLS-1$
		batEmptyAlert.setSelected((alert & 0x01) != 0);
		batLowAlert.setSelected((alert & 0x02) != 0);
		int threshold = dict.getInteger("Battery.Threshold"); //$NON-NLS-1$
		// A stored 0 means unset, so the spinner falls back to its default of 3800 mV.
		if (threshold == 0)
			threshold = 3800;
		batThreshold.setValue(threshold);
		// Reset first, so the field holds 0 when the level is too low for the external branch
		// below to load it.
		lowExt.setValue(0);

		// basic battery monitor (if available)
		final boolean incompatDevType0= isStart;
		lowBatScaling.setEnabled( (eqVer >= 344) && (incompatDevType0 == false) );
		lbLowBatScaling.setEnabled((eqVer >= 344) && (incompatDevType0 == false) );
		// Scaling is read and clamped to the spinner's 1 to 10 range whenever the level allows it,
		// even when the spinner was just disabled for a start-type device: a stored 0 becomes 1
		// and 15 becomes 10.
		if( eqVer>= 344 ){
			int scaleParam= dict.getInteger("Battery.Scaling");
			if(scaleParam<= 0) scaleParam= 1;
			if(scaleParam> 10) scaleParam= 10;
			lowBatScaling.setValue(scaleParam);
		}

		// basic external input + analog alert
		if (eqVer >= 264) {
			enableExternalPanel(true);
			final int threshParam= dict.getInteger("System.ExternalVoltageAlert");
			// Thousandths become volts: 11500 becomes 11.5. A stored 0 leaves the box unchecked
			// and the field disabled.
			lowExt.setValue(new Float(threshParam) / 1000);
			lowExt.setEnabled(threshParam != 0);
			extBatLowAlert.setSelected(threshParam != 0);
			// Must follow enableExternalPanel(true), which has just enabled every child; this
			// turns the low-voltage box back off for start-type devices.
			extBatLowAlert.setEnabled(!incompatDevType0);

			enableAnaPanel(true);
			final int analogWARN= dict.getInteger("System.AnalogVoltageAlert");
			anaThreshold.setValue(new Float(analogWARN) / 1000);
			anaThreshold.setEnabled(analogWARN != 0);	
			analogInJcb.setSelected(analogWARN != 0);

			// Decoded the same way analogHelper encodes it: values of 2 or more set drop, and
			// exactly 1 or 3 set reach.
			int alertState= dict.getInteger("System.AnalogEdgeAlert"); 
			if(alertState >= 2){
				anaDropAlert.setSelected(true);
			} else {
				anaDropAlert.setSelected(false);
			}
			if((alertState == 1) || (alertState == 3)){
				anaReachAlert.setSelected(true);
			} else {
				anaReachAlert.setSelected(false);
			}
	
			// Loaded only when isApplicable left the message field visible, matching the condition
			// extractConfig uses to write it.
			if(anaMessage.isVisible()) anaMessage.setText(dict.getString("System.AnalogMessage"));
	
			// The cut-off fields load only when isApplicable showed them; otherwise
			// enableExtdisPanel has already cleared both boxes.
			if(disextVoltage.isVisible()){
				final int externalWARN = dict.getInteger("ExtPower.DisVoltage"); //$NON-NLS-1$
				disextVoltage.setValue(new Float(externalWARN) / 1000);
				disextVoltage.setEnabled(externalWARN != 0);
				disextVoltageEn.setSelected(externalWARN != 0);
	
				final int speedWARN = dict.getInteger("ExtPower.DisSpeed"); //$NON-NLS-1$
				disextSpeedEn.setSelected(speedWARN != 0);
			}
		} else {
			// older devs/FW
			enableExternalPanel(false);
			enableAnaPanel(false);
		}

		// Passed to the spinner unchanged; the spinner model bounds are -12 to 12.
		int timeOffset = dict.getInteger("UserTime.Offset"); //$NON-NLS-1$
		genTZ.setValue(timeOffset);
		genDST
				.setSelected(dict.getInteger("UserTime.UseDST") != 0); //$NON-NLS-1$

		packPile
				.setSelected(dict.getInteger("System.ExtPowerHysteresis") != 0); //$NON-NLS-1$

		int leds= dict.getInteger("System.LedsOverride"); //$NON-NLS-1$
		ledGps.setSelected((leds & 0x01) != 0);
		ledBattery.setSelected((leds & 0x02) != 0);
		
		genHibernate.setSelected(dict.getInteger("Tracking.Standby") != 0); //$NON-NLS-1$
		genDisOnOff.setSelected(dict.getInteger("System.IgnoreOnOffSwitch") != 0); //$NON-NLS-1$

		// Idle disable is offered only from this level up; below it the box is cleared and locked,
		// so extractConfig writes 0.
		if (eqVer >= 237) {
			idleDisable.setEnabled(true);
			idleDisable.setSelected(dict.getInteger("Tracking.ActiveWait") != 0); //$NON-NLS-1$
		} else {
			idleDisable.setEnabled(false);
			idleDisable.setSelected(false);
		}

		// Daily reporting is offered only for levels from 138 up to but not including 301; outside
		// that range it is cleared, its spinners are set to 00:00 and the group is disabled.
		if(eqVer >= 138){
			if (eqVer < 301) {
				dailyEnable.setSelected(dict.getInteger("Tracking.DailyReport") != 0); //$NON-NLS-1$
				int time = dict.getInteger("Tracking.DailyTime"); //$NON-NLS-1$
				// Reverses the conversion in extractConfig: adds the current zone offset to the
				// stored UTC second of day. For 82800 at UTC+2, 82800 + 7200 = 90000, which
				// setHourSpinValue reduces to 01:00.
				int clientTime = time + TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
				if (clientTime < 0)
					clientTime += 3600 * 24;
				if (clientTime > 3600 * 24)
					clientTime -= 3600 * 24;
				setHourSpinValue(dailyHH, dailyMM, clientTime);
				// setDailyEnabled also sets hushEnable, so the hush block below must run after
				// this one to give hushEnable its final state.
				setDailyEnabled(true);
			} else {
				dailyEnable.setSelected(false);
				setDailyEnabled(false);
				setHourSpinValue(dailyHH, dailyMM, 0);
			}
		} else {
			dailyEnable.setSelected(false);
			setDailyEnabled(false);
			setHourSpinValue(dailyHH, dailyMM, 0);
		}

		// The hush delay is loaded from the dictionary only below level 301; from 301 up it is
		// forced off with a Long zero, matching the Long cast in extractConfig.
		if(eqVer < 301){
			long delay = dict.getInteger("Tracking.EnableOnMove"); //$NON-NLS-1$
			hushEnable.setEnabled(true);
			hushEnable.setSelected(delay > 0);
			hushDelay.setEnabled(delay > 0);
			hushDelay.setValue(delay);
		} else {
			hushEnable.setSelected(false);
			hushEnable.setEnabled(false);
			hushDelay.setEnabled(false);
			hushDelay.setValue(0L);
		}
	}


	/**
	 * Hides or shows the external cut-off controls. Hiding also clears both boxes, so
	 * extractConfig writes 0 for both cut-off keys on devices without the feature.
	 */
	private void enableExtdisPanel(boolean on) {
		disextVoltageEn.setVisible(on);
		disextVoltage.setVisible(on);
		disextLb1.setVisible(on);
		disextSpeedEn.setVisible(on);
		disextAllowCharging.setVisible(on);
		if (!on) {
			disextVoltageEn.setSelected(false);
			disextSpeedEn.setSelected(false);
		}
	}

	/**
	 * Splits a second-of-day into spinner values, wrapping hours with modulo 24: 90000 gives hour
	 * 1, minute 0, and 82800 gives 23:00.
	 */
	private void setHourSpinValue(JSpinner hourSpin, JSpinner minuteSpin,
			int time) {
		int minutes = (time / 60) % 60;
		int hours = (time / 3600) % 24;
		hourSpin.setValue(hours);
		minuteSpin.setValue(minutes);
	}

	private void setSensibleEnabled(boolean on) {
		setDailyEnabled(on);
		idleDisable.setEnabled(on);
		if (!on) {
			hushDelay.setValue(0);
		}
		if (!on)
			hushDelay.setEnabled(on);

	}

	/**
	 * Enables or disables the daily transfer row and all its children, and also hushEnable, which
	 * sits outside that row.
	 */
	private void setDailyEnabled(boolean on) {
		for (int i = 0; i < dailyTransfer.getComponentCount(); i++) {
			dailyTransfer.getComponent(i).setEnabled(on);
		}
		hushEnable.setEnabled(on);
		dailyTransfer.setEnabled(on);
	}

	/**
	 * @param module
	 * @param isGeoPisteur2
	 * @return boolean
	 * @see com.fenrerix.trackgw.config.ConfigSheet#isApplicable(com.fenrerix.neotrack.dto.TModule,
	 *      boolean)
	 */
	@Override
	public boolean isApplicable(TModule module, boolean isGeoPisteur2) {
		String type = ModuleType.getTypeForItem(module);
		// The external-power hysteresis box is hidden for the types grouped here.
		boolean is3Genre = ModuleType.isMicro3G(type)
				|| "Connect".equals(type);

		packPile.setVisible(!is3Genre);

		boolean isGeoFence2= "GeoV5".equals(type)
		    || "GeoV5L".equals(type);
		boolean incompatDevType1= "GeoV5Start".equals(type);
		boolean incompatDevType4= "Balora2".equals(type);
		boolean incompatDevType5= incompatDevType1 || incompatDevType4;

		boolean isGeodio1= "Geodio1".equals(type);
		// The external cut-off group needs one of the listed types (with a PCB revision of at
		// least 1.10 for the first pair) plus a level of at least 387, and never applies to the
		// start type.
		boolean isExDisDev= ((isGeoFence2 && (ConfigUtils.getPcb(module) >= 1.10)) ||
		    isGeodio1) && (ConfigUtils.getEquivalentJRE(module) >= 387) && !incompatDevType1;
		boolean isPtwiseExDev= (ConfigUtils.getEquivalentJRE(module) >= 388) && !incompatDevType1;
		
		enableExtdisPanel(isExDisDev);

		// For either incompatible type the sensitive, LED and analog panels are hidden; the
		// general panel is hidden only for the second of those types.
		sensiblePanel.setVisible(!incompatDevType5);
		ledsPanel.setVisible(!incompatDevType5);
		anaPane.setVisible(!incompatDevType5);
		lbAnaMsg.setVisible(!incompatDevType5 && isPtwiseExDev);
		anaMessage.setVisible(!incompatDevType5 && isPtwiseExDev);
		genPanel.setVisible(!incompatDevType4);
		genDisOnOff.setEnabled(!incompatDevType5);
		batEmptyAlert.setEnabled(!incompatDevType5);
		batLowAlert.setEnabled(!incompatDevType5);
		extBatLowAlert.setEnabled(!incompatDevType5);
		
		// The sheet applies only when the caller's flag is set and the type is one of the two
		// recognised families.
		return (ModuleType.isGeoPisteur(type) || is3Genre) && isGeoPisteur2;
	}

	/**
	 * @see com.fenrerix.trackgw.config.ConfigSheet#getPanel()
	 */
	@Override
	public JPanel getPanel() {
		return this;
	}

	/**
	 * @see com.fenrerix.trackgw.config.ConfigSheet#validate(boolean,
	 *      com.fenrerix.neotrack.dto.TModule)
	 * @param isGeoPisteur2
	 * @param module
	 * @return boolean
	 */
	@Override
	public boolean validate(boolean isGeoPisteur2, TModule module) {
		// Accepts any state; range checks are left to the formatters and spinner models.
		return true;
	}

	private JScrollPane scrollPane1;
	private JPanel panel1;
	private JPanel genPanel;
	private JLabel label1;
	private JSpinner genTZ;
	private JCheckBox genDST;
	private JCheckBox genDisOnOff;
	private JPanel panel3;
	private JCheckBox batLowAlert;
	private JLabel label2;
	private JSpinner batThreshold;
	private JLabel lbLowBatScaling;
	private JSpinner lowBatScaling;
	private JCheckBox batEmptyAlert;
	private JCheckBox packPile;
	private JPanel extPowerPane;
	private JCheckBox extBatLowAlert;
	private JFormattedTextField lowExt;
	private JLabel label5;
	private JCheckBox disextVoltageEn;
	private JFormattedTextField disextVoltage;
	private JLabel disextLb1;
	private JCheckBox disextSpeedEn;
	private JCheckBox disextAllowCharging;
	private JPanel ledsPanel;
	private JCheckBox ledGps;
	private JCheckBox ledBattery;
	private JPanel sensiblePanel;
	private JCheckBox genHibernate;
	private JCheckBox idleDisable;
	private JPanel dailyTransfer;
	private JCheckBox dailyEnable;
	private JLabel HHlabel;
	private JSpinner dailyHH;
	private JLabel mmLabel;
	private JSpinner dailyMM;
	private JCheckBox hushEnable;
	JFormattedTextField hushDelay;
	private JPanel anaPane;
	private JCheckBox analogInJcb;
	private JLabel label6;
	private JFormattedTextField anaThreshold;
	private JLabel label7;
	private JLabel label8;
	private JToggleButton anaReachAlert;
	private JToggleButton anaDropAlert;
	private JLabel lbAnaMsg;
	private JTextField anaMessage;
	private JPanel panel5;
	private JLabel label3;
	private JTextField devJava;
	private JCheckBox devDebug;
}
