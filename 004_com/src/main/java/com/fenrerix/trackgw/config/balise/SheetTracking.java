/*
 * Builds a scrollable Swing sheet of tracking settings and moves them between its widgets and a
 * ConfigDictionnary. isApplicable reads the module type, records whether the configuration is
 * limited and shows or hides the per-radio panels; parseConfig then fills the widgets from the
 * module and global dictionaries, using the equivalent JRE value from ConfigUtils to show or lock
 * features; extractConfig writes the widgets back. Panel visibility is the state these steps
 * share: extractConfig writes the Iridium, highway, Sigfox, BLE and LoRa keys only for panels
 * still visible, so it depends on isApplicable and parseConfig having run. The idle setting is
 * edited as hours and minutes and stored in seconds, with a fixed time converted between local
 * time and UTC.
 */
package com.fenrerix.trackgw.config.balise;

import com.fenrerix.common.Base64;
import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.config.ConfigSheet;
import com.fenrerix.trackgw.config.ConfigTools;
import com.fenrerix.trackgw.config.ConfigUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class SheetTracking extends JPanel implements ConfigSheet {
	private static final long serialVersionUID = 1L;
	protected Icon sheetIcon = ImageLoader.createImageIcon("trackBtn.png");
	protected String title;
	/**
	 * Parses the global "Module.AgpsStop" date in parseConfig; a text that does not fit this
	 * pattern ends in the ParseException branch there.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set by isApplicable for "GeoV5Start" and "Balora2" modules; parseConfig reads it to refuse
	 * fixed-time mode and to round the halt time to 30 s.
	 */
	private boolean isLimitedConfig;
	/**
	 * Lora.TX value for each cbLoraTx index: 14 entries in the same order as the 14 combo items,
	 * so index 0 ("Off") is 0. extractConfig reads the entry at the selected index, and
	 * parseConfig maps a stored value back by counting the entries below it, which only works
	 * while the table stays ascending.
	 */
	int[] loraTxTable = { 0, 65, 66, 67, 69, 74, 79, 94, 129, 130, 131, 134, 140,
			152 };

	/**
	 * The unit editors are installed only after initComponents, because JSpinner.NumberEditor
	 * needs the spinner to already hold a SpinnerNumberModel.
	 */
	public SheetTracking() {
		initComponents();

		// The pattern adds a literal unit after the number, so the threshold shows as "80 mg" and
		// the halt and qualification times as seconds.
		trkAccelThr.setEditor(new JSpinner.NumberEditor(trkAccelThr, "# mg"));
		trkHaltDetection.setEditor(new JSpinner.NumberEditor(trkHaltDetection,
				"# s"));
		trkMotionQual.setEditor(new JSpinner.NumberEditor(trkMotionQual, "# s"));
		gpsTTF.setEditor(new JSpinner.NumberEditor(gpsTTF, "# mn"));
		
		// Both time spinners get a fixed width of 80 pixels while keeping their natural height.
		idleHH.setPreferredSize(new Dimension(80, idleHH.getPreferredSize().height));
		idleMM.setPreferredSize(new Dimension(80, idleMM.getPreferredSize().height));
		
	}

	/**
	 * Runs only on a user click on the fixed-time button. It caps the spinners to a time of day
	 * (hours up to 24, minutes up to 59) and restarts both at 00:00, so a long period typed
	 * earlier is not carried into the new mode.
	 */
	private void idleFixTimeActionPerformed(ActionEvent e) {
		if (idleFixTime.isSelected()) {
			((SpinnerNumberModel) idleHH.getModel()).setMaximum(24);
			((SpinnerNumberModel) idleMM.getModel()).setMaximum(59);
			idleHH.setValue(0);
			idleMM.setValue(0);
		}
	}

	/**
	 * Runs only on a user click on the period button: it lifts both maxima so any number of hours
	 * can be typed, and keeps the current values.
	 */
	private void idlePeriodActionPerformed(ActionEvent e) {
		if (idlePeriod.isSelected()) {
			((SpinnerNumberModel) idleHH.getModel()).setMaximum(null);
			((SpinnerNumberModel) idleMM.getModel()).setMaximum(null);
		}
	}

	/**
	 * Creates every widget, places each section panel in its own row of panel1 inside a scroll
	 * pane, and reads all texts and the sheet title from the "com.fenrerix.trackgw.lang.default"
	 * bundle; a missing key there makes ResourceBundle.getString throw. The radio buttons are
	 * grouped at the end.
	 */
	private void initComponents() {
		ResourceBundle bundle = ResourceBundle
				.getBundle("com.fenrerix.trackgw.lang.default");

		scrollPane1 = new JScrollPane();
		panel1 = new JPanel();
		panel4 = new JPanel();
		label2 = new JLabel();
		panel2 = new JPanel();
		idleHH = new JSpinner();
		label1 = new JLabel();
		idleMM = new JSpinner();
		label8 = new JLabel();
		idlePeriod = new JRadioButton();
		idleFixTime = new JRadioButton();
		lbTrkIgnorePeri = new JLabel();
		trkIgnorePeri = new JCheckBox();
		label4 = new JLabel();
		trkAccelThr = new JSpinner();
		label7 = new JLabel();
		trkMotionQual = new JSpinner();
		label5 = new JLabel();
		trkHaltDetection = new JSpinner();
		cbOrientDetect = new JCheckBox();
		cbOrientMsg = new JCheckBox();
		gpsPanel = new JPanel();
		label6 = new JLabel();
		gpsTTF = new JSpinner();
		gpsModeLabel = new JLabel();
		gpsPrecision = new JRadioButton();
		gpsLowPower = new JRadioButton();
		gpsAGPS = new JCheckBox();
		iridiumPanel = new JPanel();
		label3 = new JLabel();
		iridiumFrameSize = new JSpinner();
		label11 = new JLabel();
		label9 = new JLabel();
		iridiumGsmLoss = new JSpinner();
		label10 = new JLabel();
		iridiumKeep = new JCheckBox();
		sigfoxPanel = new JPanel();
		label18 = new JLabel();
		cbSigTx = new JComboBox<String>();
		label19 = new JLabel();
		panel6 = new JPanel();
		rbSigRx0 = new JRadioButton();
		rbSigRx1 = new JRadioButton();
		highwayMode = new JPanel();
		cbHighwayEn = new JCheckBox();
		cbHighwayThr = new JComboBox<String>();
		label16 = new JLabel();
		cbHighwayTrk = new JComboBox<String>();
		label15 = new JLabel();
		blePanel = new JPanel();
		label13 = new JLabel();
		cbBleMode = new JComboBox<String>();
		bleIPS = new JCheckBox();
		bleDevscan = new JCheckBox();
		loraPanel = new JPanel();
		label12 = new JLabel();
		cbLoraTx = new JComboBox<String>();
		lbLoraLimit = new JLabel();
		cbLoraAlerts = new JCheckBox();
		cbSigEnable = new JCheckBox();

		//======== this ========
		setLayout(new BorderLayout());

		//======== panel1 ========
		{
			// Sections go in rows 0 to 6 and span both columns; the empty row 7 carries the only
			// real row weight, so spare height collects below the sections.
			panel1.setLayout(new GridBagLayout());
			((GridBagLayout)panel1.getLayout()).columnWidths = new int[] {0, 0, 0};
			((GridBagLayout)panel1.getLayout()).rowHeights = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0};
			((GridBagLayout)panel1.getLayout()).columnWeights = new double[] {0.0, 1.0, 1.0E-4};
			((GridBagLayout)panel1.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 1.0E-4};

			//======== panel4 ========
			{
				panel4.setBorder(new TitledBorder(null, bundle.getString("SheetTracking.label1.text"), TitledBorder.CENTER, TitledBorder.TOP));
				panel4.setLayout(new GridBagLayout());
				((GridBagLayout)panel4.getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0, 0};
				((GridBagLayout)panel4.getLayout()).rowHeights = new int[] {0, 0, 0, 0, 0, 0};
				((GridBagLayout)panel4.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 1.0E-4};
				((GridBagLayout)panel4.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 1.0E-4};

				//---- label2 ----
				label2.setText(bundle.getString("SheetTracking.Peri"));
				panel4.add(label2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//======== panel2 ========
				{
					// The hours spinner starts at 1 and the minutes at 0, both with a minimum of 0
					// and no maximum until fixed-time mode is picked.
					panel2.setLayout(new FlowLayout());

					//---- idleHH ----
					idleHH.setModel(new SpinnerNumberModel(1, 0, null, 1));
					panel2.add(idleHH);

					//---- label1 ----
					label1.setText(bundle.getString("SheetTracking.HH"));
					panel2.add(label1);

					//---- idleMM ----
					idleMM.setModel(new SpinnerNumberModel(0, 0, null, 1));
					panel2.add(idleMM);

					//---- label8 ----
					label8.setText(bundle.getString("SheetTracking.mm"));
					panel2.add(label8);

					//---- idlePeriod ----
					idlePeriod.setText(bundle.getString("SheetTracking.Frenquency"));
					// parseConfig selects these buttons with setSelected, which fires no action
					// event, so the spinner limits change only when the user clicks.
					idlePeriod.addActionListener(e -> idlePeriodActionPerformed(e));
					panel2.add(idlePeriod);

					//---- idleFixTime ----
					idleFixTime.setText(bundle.getString("SheetTracking.AtThatTime"));
					idleFixTime.addActionListener(e -> idleFixTimeActionPerformed(e));
					panel2.add(idleFixTime);
				}
				panel4.add(panel2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- lbTrkIgnorePeri ----
				lbTrkIgnorePeri.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/ignorePeri.png")));
				lbTrkIgnorePeri.setToolTipText(bundle.getString("SheetTracking.PeriPrio"));
				panel4.add(lbTrkIgnorePeri, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- trkIgnorePeri ----
				panel4.add(trkIgnorePeri, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 0), 0, 0));

				//---- label4 ----
				label4.setText(bundle.getString("SheetTracking.label4.text"));
				panel4.add(label4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- trkAccelThr ----
				trkAccelThr.setModel(new SpinnerNumberModel(80, 30, 250, 5));
				// Range 30 to 250 in steps of 5; parseConfig rounds stored values to a multiple of
				// 5 before setting them here.
				trkAccelThr.setToolTipText(bundle.getString("SheetTracking.trkAccelThr.toolTipText"));
				panel4.add(trkAccelThr, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- label7 ----
				label7.setText(bundle.getString("SheetTracking.label7.text"));
				panel4.add(label7, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- trkMotionQual ----
				trkMotionQual.setModel(new SpinnerNumberModel(0, 0, 15, 1));
				// Allows 0 to 15 here; isApplicable lowers the maximum to 2 for a limited
				// configuration.
				trkMotionQual.setToolTipText(bundle.getString("SheetTracking.trkMotionQual.toolTipText"));
				panel4.add(trkMotionQual, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- label5 ----
				label5.setText(bundle.getString("SheetTracking.label5.text"));
				panel4.add(label5, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- trkHaltDetection ----
				trkHaltDetection.setModel(new SpinnerNumberModel(0, 0, 3600, 1));
				// Allows 0 to 3600 in steps of 1; isApplicable lowers this to 120 in steps of 30
				// for a limited configuration.
				trkHaltDetection.setToolTipText(bundle.getString("SheetTracking.trkHaltDetection.toolTipText"));
				panel4.add(trkHaltDetection, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- cbOrientDetect ----
				cbOrientDetect.setText(bundle.getString("SheetTracking.cbOrientDetect.text"));
				// Both orientation boxes share row 4, the first across columns 0 and 1 and the
				// second across columns 2 to 4.
				panel4.add(cbOrientDetect, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 5), 0, 0));

				//---- cbOrientMsg ----
				cbOrientMsg.setText(bundle.getString("SheetTracking.cbOrientMsg.text"));
				panel4.add(cbOrientMsg, new GridBagConstraints(2, 4, 3, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			}
			panel1.add(panel4, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 0), 0, 0));

			//======== gpsPanel ========
			{
				gpsPanel.setBorder(new TitledBorder(null, bundle.getString("SheetTracking.gpsPanel.border"), TitledBorder.CENTER, TitledBorder.TOP));
				gpsPanel.setLayout(new GridBagLayout());
				((GridBagLayout)gpsPanel.getLayout()).columnWidths = new int[] {0, 80, 0};
				((GridBagLayout)gpsPanel.getLayout()).rowHeights = new int[] {0, 0, 0, 0, 0};
				((GridBagLayout)gpsPanel.getLayout()).columnWeights = new double[] {0.0, 0.0, 1.0E-4};
				((GridBagLayout)gpsPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 1.0E-4};

				//---- label6 ----
				label6.setText(bundle.getString("SheetTracking.label6.text"));
				gpsPanel.add(label6, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- gpsTTF ----
				gpsTTF.setModel(new SpinnerNumberModel(1, 1, 4, 1));
				gpsTTF.setToolTipText(bundle.getString("SheetTracking.gpsTTF.toolTipText"));
				// Minutes from 1 to 4; extractConfig stores them as seconds and parseConfig
				// divides by 60 again.
				gpsPanel.add(gpsTTF, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 0), 0, 0));

				//---- gpsModeLabel ----
				gpsModeLabel.setText(bundle.getString("SheetTracking.gpsModeLabel.text"));
				gpsPanel.add(gpsModeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- gpsPrecision ----
				gpsPrecision.setText(bundle.getString("SheetTracking.gpsPrecision.text"));
				gpsPrecision.setToolTipText(bundle.getString("SheetTracking.gpsPrecision.toolTipText"));
				gpsPanel.add(gpsPrecision, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 0), 0, 0));

				//---- gpsLowPower ----
				gpsLowPower.setText(bundle.getString("SheetTracking.gpsLowPower.text"));
				gpsLowPower.setToolTipText(bundle.getString("SheetTracking.gpsLowPower.toolTipText"));
				gpsPanel.add(gpsLowPower, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 0), 0, 0));

				//---- gpsAGPS ----
				gpsAGPS.setText(bundle.getString("SheetTracking.gpsAGPS.text"));
				gpsAGPS.setToolTipText(bundle.getString("SheetTracking.gpsAGPS.toolTipText"));
				gpsPanel.add(gpsAGPS, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			}
			panel1.add(gpsPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 0), 0, 0));

			//======== iridiumPanel ========
			{
				iridiumPanel.setBorder(new TitledBorder(null, bundle.getString("SheetTracking.iridiumPanel.border"), TitledBorder.CENTER, TitledBorder.TOP));
				// Hidden until isApplicable shows it for a Micro3GSat module type; while it is
				// hidden no Iridium key is written.
				iridiumPanel.setVisible(false);
				iridiumPanel.setLayout(new GridBagLayout());
				((GridBagLayout)iridiumPanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0};
				((GridBagLayout)iridiumPanel.getLayout()).rowHeights = new int[] {0, 0, 0, 0};
				((GridBagLayout)iridiumPanel.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 1.0E-4};
				((GridBagLayout)iridiumPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 1.0E-4};

				//---- label3 ----
				label3.setText(bundle.getString("SheetTracking.label3.text"));
				iridiumPanel.add(label3, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- iridiumFrameSize ----
				iridiumFrameSize.setModel(new SpinnerNumberModel(1, 1, 10, 1));
				// Frame count 1 to 10, matching the clamp parseConfig applies to
				// "Iridium.MaxFrames".
				iridiumPanel.add(iridiumFrameSize, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- label11 ----
				label11.setText(bundle.getString("SheetTracking.label11.text"));
				iridiumPanel.add(label11, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 0), 0, 0));

				//---- label9 ----
				label9.setText(bundle.getString("SheetTracking.label9.text_2"));
				iridiumPanel.add(label9, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- iridiumGsmLoss ----
				iridiumGsmLoss.setModel(new SpinnerNumberModel(2, 2, 10, 1));
				// Minutes from 2 to 10, matching the 120 to 600 s clamp in parseConfig.
				iridiumPanel.add(iridiumGsmLoss, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- label10 ----
				label10.setText(bundle.getString("SheetTracking.label10.text"));
				iridiumPanel.add(label10, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 0), 0, 0));

				//---- iridiumKeep ----
				iridiumKeep.setText(bundle.getString("SheetTracking.iridiumKeep.text"));
				iridiumPanel.add(iridiumKeep, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			}
			panel1.add(iridiumPanel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 0), 0, 0));

			//======== sigfoxPanel ========
			{
				sigfoxPanel.setBorder(new TitledBorder(null, bundle.getString("SheetTracking.sigfoxPanel.border"), TitledBorder.CENTER, TitledBorder.TOP));
				sigfoxPanel.setLayout(new GridBagLayout());
				((GridBagLayout)sigfoxPanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0};
				((GridBagLayout)sigfoxPanel.getLayout()).rowHeights = new int[] {0, 0, 0};
				((GridBagLayout)sigfoxPanel.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 1.0, 1.0E-4};
				((GridBagLayout)sigfoxPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0E-4};

				//---- label18 ----
				label18.setText(bundle.getString("SheetTracking.label18.text"));
				label18.setHorizontalAlignment(SwingConstants.RIGHT);
				sigfoxPanel.add(label18, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- cbSigTx ----
				cbSigTx.setModel(new DefaultComboBoxModel<String>(new String[] {
					"Off",
					"1 mn (*)",
					"3 mn (*)",
					"5 mn (*)",
					"10 mn"
				}));
				// Item order sets Sigfox.TX: extractConfig writes the index minus one, so "Off" is
				// -1 and "10 mn" is 3, and parseConfig adds one back.
				sigfoxPanel.add(cbSigTx, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- label19 ----
				label19.setText(bundle.getString("SheetTracking.label19.text"));
				label19.setHorizontalAlignment(SwingConstants.RIGHT);
				sigfoxPanel.add(label19, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 5), 0, 0));

				//======== panel6 ========
				{
					panel6.setLayout(new FlowLayout(FlowLayout.LEFT));

					//---- rbSigRx0 ----
					rbSigRx0.setText(bundle.getString("SheetTracking.rbSigRx0.text"));
					panel6.add(rbSigRx0);

					//---- rbSigRx1 ----
					rbSigRx1.setText(bundle.getString("SheetTracking.rbSigRx1.text"));
					panel6.add(rbSigRx1);
				}
				sigfoxPanel.add(panel6, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			}
			panel1.add(sigfoxPanel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 0), 0, 0));

			//======== highwayMode ========
			{
				highwayMode.setBorder(new TitledBorder(null, bundle.getString("SheetTracking.highwayMode.border"), TitledBorder.CENTER, TitledBorder.TOP));
				highwayMode.setLayout(new GridBagLayout());
				((GridBagLayout)highwayMode.getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0, 0};
				((GridBagLayout)highwayMode.getLayout()).rowHeights = new int[] {0, 0};
				((GridBagLayout)highwayMode.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 1.0E-4};
				((GridBagLayout)highwayMode.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

				//---- cbHighwayEn ----
				cbHighwayEn.setText(bundle.getString("SheetTracking.cbHighwayEn.text"));
				highwayMode.add(cbHighwayEn, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 5), 0, 0));

				//---- cbHighwayThr ----
				cbHighwayThr.setModel(new DefaultComboBoxModel<String>(new String[] {
					"80",
					"110"
				}));
				// Items are speed values parsed as integers for "Highway.MinSpeed"; parseConfig
				// picks "110" for any stored value above 90.
				highwayMode.add(cbHighwayThr, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 5), 0, 0));

				//---- label16 ----
				label16.setText(bundle.getString("SheetTracking.label16.text"));
				highwayMode.add(label16, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 5), 0, 0));

				//---- cbHighwayTrk ----
				cbHighwayTrk.setModel(new DefaultComboBoxModel<String>(new String[] {
					"1",
					"5",
					"10"
				}));
				// Items are minutes, multiplied by 60 into "Highway.MinTrack"; parseConfig selects
				// "10" above 480 s, "5" above 180 s, else "1".
				highwayMode.add(cbHighwayTrk, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 5), 0, 0));

				//---- label15 ----
				label15.setText(bundle.getString("SheetTracking.label15.text"));
				highwayMode.add(label15, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			}
			panel1.add(highwayMode, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 0), 0, 0));

			//======== blePanel ========
			{
				blePanel.setBorder(new TitledBorder(null, "Bluetooth", TitledBorder.CENTER, TitledBorder.TOP));
				blePanel.setLayout(new GridBagLayout());
				((GridBagLayout)blePanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0};
				((GridBagLayout)blePanel.getLayout()).rowHeights = new int[] {0, 0};
				((GridBagLayout)blePanel.getLayout()).columnWeights = new double[] {0.0, 1.0, 0.0, 1.0, 1.0E-4};
				((GridBagLayout)blePanel.getLayout()).rowWeights = new double[] {0.0, 1.0E-4};

				//---- label13 ----
				label13.setText(bundle.getString("SheetTracking.label13.text"));
				blePanel.add(label13, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 5), 0, 0));

				//---- cbBleMode ----
				cbBleMode.setModel(new DefaultComboBoxModel<String>(new String[] {
					"Normal",
					"Stealth",
					"Off"
				}));
				// The selected index (0 to 2) is written as "Ble.Stealth"; the items are
				// translated after layout, so the order here is what matters.
				blePanel.add(cbBleMode, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 5), 0, 0));

				//---- bleIPS ----
				bleIPS.setText(bundle.getString("SheetTracking.bleIPS.text"));
				blePanel.add(bleIPS, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 5), 0, 0));

				//---- bleDevscan ----
				bleDevscan.setText(bundle.getString("SheetTracking.bleDevscan.text"));
				blePanel.add(bleDevscan, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			}
			panel1.add(blePanel, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 0), 0, 0));

			//======== loraPanel ========
			{
				loraPanel.setBorder(new TitledBorder(null, "LoRa", TitledBorder.CENTER, TitledBorder.TOP));
				loraPanel.setLayout(new GridBagLayout());
				((GridBagLayout)loraPanel.getLayout()).columnWidths = new int[] {0, 0, 0, 0};
				((GridBagLayout)loraPanel.getLayout()).rowHeights = new int[] {0, 0, 0, 0};
				((GridBagLayout)loraPanel.getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 1.0E-4};
				((GridBagLayout)loraPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 1.0E-4};

				//---- label12 ----
				label12.setText(bundle.getString("SheetTracking.label12.text"));
				loraPanel.add(label12, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- cbLoraTx ----
				cbLoraTx.setModel(new DefaultComboBoxModel<String>(new String[] {
					"Off",
					"1 mn",
					"2 mn",
					"3 mn",
					"5 mn",
					"10 mn",
					"15 mn",
					"30 mn",
					"1 h",
					"2 h",
					"3 h",
					"6 h",
					"12 h",
					"24 h"
				}));
				// Index order must match loraTxTable entry by entry.
				loraPanel.add(cbLoraTx, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 5), 0, 0));

				//---- lbLoraLimit ----
				lbLoraLimit.setText(bundle.getString("SheetTracking.lbLoraLimit.text"));
				// Shown by parseConfig only for the "1 mn" to "5 mn" entries (indices 1 to 4); no
				// listener updates it when the user changes the selection.
				lbLoraLimit.setForeground(Color.red);
				loraPanel.add(lbLoraLimit, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 0), 0, 0));

				//---- cbLoraAlerts ----
				cbLoraAlerts.setText(bundle.getString("SheetTracking.cbLoraAlerts.text"));
				// Inverted on storage: a checked box writes "Lora.NoAlerts" 0 and an unchecked one
				// writes 1.
				loraPanel.add(cbLoraAlerts, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 5, 0), 0, 0));

				//---- cbSigEnable ----
				cbSigEnable.setText(bundle.getString("SheetTracking.cbSigEnable.text"));
				// Though placed in the LoRa panel it writes "Sigfox.Enable"; isApplicable shows it
				// only for a GeoV5 module whose attributes hold a Sigfox id.
				loraPanel.add(cbSigEnable, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			}
			panel1.add(loraPanel, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 5, 0), 0, 0));
		}
		scrollPane1.setViewportView(panel1);
		add(scrollPane1, BorderLayout.CENTER);

		
		// Each group makes its two buttons exclusive, so selecting one with setSelected(true)
		// clears the other; parseConfig relies on this when it selects idlePeriod and then maybe
		// idleFixTime.
		ButtonGroup grp = new ButtonGroup();
		grp.add(idlePeriod);
		grp.add(idleFixTime);
		ButtonGroup precision = new ButtonGroup();
		precision.add(gpsPrecision);
		precision.add(gpsLowPower);
		ButtonGroup rx = new ButtonGroup();
		rx.add(rbSigRx0);
		rx.add(rbSigRx1);
		// Returned by getTitle for the sheet's tab or button.
		title = bundle.getString("SheetTracking.Title");
		ConfigTools.translateCombo(bundle,"SheetTracking.BleMode.",cbBleMode);
	}

	/**
	 * Writes the widget values into config. The idle, acceleration, halt, GPS, periscope and
	 * orientation keys are always written; each radio section's keys only while its panel is
	 * visible. "Ble.ScanDevices" is also removed before it may be rewritten.
	 */
	@Override
	public void extractConfig(ConfigDictionnary config) {

		int idlePeriod, period, hr, min;
		// Seconds from both spinners; in period mode hours have no cap, so 30 h 15 mn gives
		// 108900.
		period = (hr = (Integer) idleHH.getValue()) * 3600 + (min = (Integer) idleMM.getValue()) * 60;

		if (idleFixTime.isSelected()) {
			// Fixed time writes 1. Period mode writes 0 below.
			config.setInteger("FixedPeriscope", 1);
			// A fixed time is stored as UTC seconds since midnight. The local offset at the
			// current instant, in ms and including summer time, is removed. Example: 08:00 at
			// UTC+2 gives 28800 - 7200 = 21600, which is 06:00. The two checks bring the result
			// back into 1..86400, so midnight UTC is 86400.
			idlePeriod = period - TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
			if (idlePeriod <= 0)
				idlePeriod += 86400;
			while (idlePeriod > 86400)
				idlePeriod -= 86400;
			period = idlePeriod;
		} else {
			config.setInteger("FixedPeriscope", 0);
		}
		// A period of 00:00 is never stored; it becomes one hour.
		if (period == 0)
			period = 3600;

	
		// In fixed-time mode the value reaching here is already in 1..86400, so the one-hour
		// substitution above only changes a 00:00 period.
		config.setInteger("IdlePeriod", period);

		config.setInteger("AccelerationThreshold",(Integer) trkAccelThr.getValue());
		config.setNZInteger("HaltTime", (Integer) trkHaltDetection.getValue());
		// Stored in seconds: a spinner value of 4 writes 240.
		config.setInteger("Gps.MaxTTF",((Integer) gpsTTF.getValue()).intValue() * 60);
		// isApplicable hides the mode label for Micro3G and "Connect" modules, so those always
		// write 0 whatever button was left selected.
		config.setNZInteger("Gps.Continuous",(gpsModeLabel.isVisible() && gpsPrecision.isSelected()) ? 1 : 0);
		config.setNZInteger("Gps.Assist", gpsAGPS.isSelected() ? 1:0 );
		// parseConfig clears and disables this box for JRE values of 330 and above or below 138,
		// so those write 0.
		config.setNZInteger("System.PeriscopeIgnore",trkIgnorePeri.isSelected() ? 1 : 0);

		// The GSM loss spinner is in minutes: 2 writes 120 s.
		if (iridiumPanel.isVisible()) {
			config.setNZInteger("Iridium.KeepFrames", iridiumKeep.isSelected() ? 1 : 0);
			config.setInteger("Iridium.MaxFrames", (Integer)iridiumFrameSize.getValue());			
			config.setInteger("Iridium.GsmLossTime", ((Integer)iridiumGsmLoss.getValue()).intValue()*60 );
		}
		
		// parseConfig shows this panel only for JRE values of 380 or more, and "AccelQualify" is
		// written only inside this block. MinTrack is 60 times the chosen minutes and MinSpeed the
		// chosen value when the highway box is checked; both become 0 when it is not, e.g. checked
		// with "5" gives 300.
		if ( highwayMode.isVisible()) {
			config.setNZInteger("AccelQualify" , (Integer)trkMotionQual.getValue());			
			config.setNZInteger("Highway.MinTrack", 60*(cbHighwayEn.isSelected()?Utilities.parseInt(cbHighwayTrk.getSelectedItem().toString(), 0):0));
			config.setNZInteger("Highway.MinSpeed" , cbHighwayEn.isSelected()?Utilities.parseInt(cbHighwayThr.getSelectedItem().toString(), 0):0);
	
		}
		
		if (sigfoxPanel.isVisible()) {
			// Index minus one: "Off" writes -1.
			config.setInteger("Sigfox.TX", cbSigTx.getSelectedIndex()-1);
			config.setNZInteger("Sigfox.RX", rbSigRx1.isSelected() ? 1:0);
		}
		
		if (blePanel.isVisible()) {
			config.setNZInteger("Ble.EnableIPS",bleIPS.isSelected()?1:0);
			// Removed first so that unchecking the box deletes the key; parseConfig treats any
			// non-empty stored value as checked.
			config.remove("Ble.ScanDevices");
			if (bleDevscan.isSelected()) {
				// A fixed byte sequence, stored as Base64 text whenever device scanning is
				// checked.
				byte[] data={ 0x02, 0x00, 0x2a, 0x02, 0x24, 0x2a, 0x00 };
				config.setNEString("Ble.ScanDevices",Base64.encode(data));
			}
			config.setInteger("Ble.Stealth", cbBleMode.getSelectedIndex());
		}
		
		if (loraPanel.isVisible()) {
			// Table lookup by combo index: "3 mn" at index 3 writes loraTxTable[3], which is 67.
			config.setInteger("Lora.TX", loraTxTable[cbLoraTx.getSelectedIndex()]);
			config.setNZInteger("Lora.NoAlerts", cbLoraAlerts.isSelected()? 0 : 1);
			config.setNZInteger("Sigfox.Enable", cbSigEnable.isSelected() ? 1 : 0);
		}
		
		// Written even when isApplicable has hidden these boxes, in which case they keep the state
		// parseConfig loaded.
		config.setNZInteger("System.OrientationAlert", cbOrientDetect.isSelected()?1:0);
		config.setNZInteger("System.OrientationMsg", cbOrientMsg.isSelected()?1:0);
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public Icon getIcon() {
		return sheetIcon;
	}

	@Override
	public Icon getDisabledIcon() {
		return null;
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * The config argument is not used; the answer comes only from TrackGW.check.
	 */
	@Override
	public boolean isAllowed(ConfigDictionnary config) {
		return TrackGW.check("Ca");
	}
	
	/**
	 * Accepts every state; the spinner models and combo lists are the only bounds on input.
	 */
	@Override
	public boolean validate(boolean validAll,TModule module) {
		return true;
	}

	/**
	 * Fills the widgets from config, with globalConfig giving the JRE level and the AGPS stop
	 * date; ioConfig is not read. JRE thresholds decide which features are shown or enabled, and
	 * isLimitedConfig must already be set by isApplicable.
	 */
	@Override
	public void parseConfig(ConfigDictionnary config,ConfigDictionnary globalConfig, ConfigDictionnary ioConfig) {

		int jre = ConfigUtils.getEquivalentJRE(globalConfig);
		int val;

		// Period mode is selected first so setHourSpinValue splits the value without wrapping
		// unless the fixed-time branch below switches the group; the default is 3600 s, one hour.
		idlePeriod.setSelected(true);
		val = config.getInteger("IdlePeriod", 3600);

		// Fixed time is offered only above JRE 237 and outside a limited configuration; otherwise
		// the stored value is shown as a period even if "FixedPeriscope" is 1.
		if (jre > 237 && !isLimitedConfig) { 
			idleFixTime.setEnabled(true);
			
			if ( config.getInteger("FixedPeriscope") == 1 ) {
				idleFixTime.setSelected(true);
				/*
				 * affichage en heure locale
				 */
				val += TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
				// Converts stored UTC seconds back to local time: 21600 at UTC+2 becomes 28800
				// (08:00), and 3600 at UTC-5 gives -14400, lifted to 72000 (20:00). Values past
				// 86400 stay large here; setHourSpinValue wraps the hours.
				if (val < 0)
					val += 86400;
			}
		} else 
			idleFixTime.setEnabled(false);

		setHourSpinValue(idleHH, idleMM, val);

		// Rounds to the spinner's step of 5: a remainder of 3 or 4 rounds up and 1 or 2 rounds
		// down, so 83 becomes 85 and 82 becomes 80; a result of 0 shows the default 80.
		int accelThreshold = config.getInteger("AccelerationThreshold");
		if ( (val = accelThreshold%5)!=0) {
			if ( val>=2.5) {
				accelThreshold += 5-(accelThreshold%5); 
			} else 
				accelThreshold -= val;
			
		}
		trkAccelThr.setValue(accelThreshold == 0 ? 80 : accelThreshold);

		val = config.getInteger("HaltTime");
		// A limited configuration rounds to the nearest 30 s to match its step: 40 gives 30 and 45
		// gives 60.
		if ( isLimitedConfig ) val = 30*((val+15)/30);
		trkHaltDetection.setValue(val);

		
		// Any non-zero "Gps.Continuous" selects precision mode; 0 selects low power.
		gpsPrecision.setSelected((config.getInteger("Gps.Continuous") != 0));
		gpsLowPower.setSelected(!(config.getInteger("Gps.Continuous") != 0));
		
		// An empty or all-zero stop date leaves AGPS free and loaded from "Gps.Assist"; a stop
		// date already past clears and locks the box; a future date leaves it free. A date that
		// fails to parse prints the trace and also leaves it free.
		try {
			String agpsStop = globalConfig.getString("Module.AgpsStop");
			if ( agpsStop.length()==0 || agpsStop.equals("0000-00-00")) {
				gpsAGPS.setSelected(config.getInteger("Gps.Assist") != 0);
				gpsAGPS.setEnabled(true);
			}
			else {
				Date d = formatter.parse(agpsStop);
				if ( d.before(new Date()) ) {
					gpsAGPS.setSelected(false);
					gpsAGPS.setEnabled(false);
				} else {
					gpsAGPS.setSelected(config.getInteger("Gps.Assist") != 0);
					gpsAGPS.setEnabled(true);					
				}
			}			

		} catch (ParseException e) {
			e.printStackTrace();
			gpsAGPS.setSelected(config.getInteger("Gps.Assist") != 0);
			gpsAGPS.setEnabled(true);					
		}
		
		
		
		
		// Stored seconds become minutes clamped for the 1..4 spinner: 0 or a missing value shows
		// 3, and 600 s shows 4.
		int maxTTF = config.getInteger("Gps.MaxTTF")/60;
		
		if ( maxTTF <=0) maxTTF = 3;
		if ( maxTTF >=4) maxTTF = 4;
		gpsTTF.setValue(maxTTF);
		
		// Three JRE tiers: 330 and above hides and clears the box, 138 to 329 shows it with the
		// stored value, and below 138 shows it disabled and cleared.
		if ( jre >= 330) {
			trkIgnorePeri.setVisible(false);
			lbTrkIgnorePeri.setVisible(false);
			trkIgnorePeri.setEnabled(false);
			trkIgnorePeri.setSelected(false);
		} else {
			trkIgnorePeri.setVisible(true);
			lbTrkIgnorePeri.setVisible(true);
			
			if ( jre >=138) {
				trkIgnorePeri.setSelected(config.getInteger("System.PeriscopeIgnore") != 0);
				trkIgnorePeri.setEnabled(true);
			} else {
				trkIgnorePeri.setEnabled(false);
				trkIgnorePeri.setSelected(false);
			}
		}
		
		// Defaults and clamps keep values inside the spinner models: MaxFrames defaults to 5 and
		// is held to 1..10, GsmLossTime defaults to 120 s and is held to 120..600 s before being
		// shown in minutes.
		iridiumKeep.setSelected(config.getInteger("Iridium.KeepFrames",0)!=0);		
		val = config.getInteger("Iridium.MaxFrames",5);
		if ( val<=0) val=1;
		if ( val>10) val=10;
		iridiumFrameSize.setValue(val);
		
		val = config.getInteger("Iridium.GsmLossTime",120);
		if ( val <120) val = 120;
		if ( val > 600) val = 600;
		iridiumGsmLoss.setValue(val/60);
	
		// Stored values run from -1 ("Off") upward; the default 3 selects index 4, "10 mn".
		cbSigTx.setSelectedIndex(config.getInteger("Sigfox.TX",3)+1);
		rbSigRx0.setSelected(config.getInteger("Sigfox.RX",0)==0);
		rbSigRx1.setSelected(config.getInteger("Sigfox.RX",0)==1);
		
		bleIPS.setSelected(config.getInteger("Ble.EnableIPS",0)!=0);
		bleDevscan.setSelected(config.getString("Ble.ScanDevices").length()>0);
		// Default 2 selects the third item, "Off".
		cbBleMode.setSelectedIndex(config.getInteger("Ble.Stealth",2));
	
		
		cbOrientDetect.setSelected(config.getInteger("System.OrientationAlert",0)!=0);
		cbOrientMsg.setSelected(config.getInteger("System.OrientationMsg",0)!=0);
		
		// Selects the first table entry not below the stored value, because the table is
		// ascending. The default 94 has seven entries below it and selects index 7, an exact
		// match; 70 selects index 5 (74). Values above the last entry are held to the last index,
		// and 0 or less selects "Off".
		val = 0;
		int val1= config.getInteger("Lora.TX",94);
		for ( int i=0;i<loraTxTable.length;i++) {
			if ( val1 > loraTxTable[i]) val = i+1;
		}
		if (val>=loraTxTable.length) val = loraTxTable.length-1;
		cbLoraTx.setSelectedIndex(val);
		lbLoraLimit.setVisible(val>0 && val<=4);
		cbLoraAlerts.setSelected(config.getInteger("Lora.NoAlerts",0)==0);
		
		cbSigEnable.setSelected(config.getInteger("Sigfox.Enable",0)!=0);
		
		// From JRE 380 the highway panel is shown and loaded: MinTrack 300 selects "5", 600
		// selects "10", and any positive value checks the enable box. Below 380 the panel is
		// hidden and the motion qualification spinner is zeroed and disabled, so extractConfig
		// writes neither.
		if ( jre >=380 ) {
			highwayMode.setVisible(true);
			trkMotionQual.setEnabled(true);
			trkMotionQual.setValue(config.getInteger("AccelQualify"));
			val = config.getInteger("Highway.MinTrack",0);
			cbHighwayTrk.setSelectedIndex( val>180? (val>480?2:1):0);
			cbHighwayEn.setSelected(val>0);
			
			val = config.getInteger("Highway.MinSpeed",80);
			cbHighwayThr.setSelectedIndex(val>90?1:0);
		} else  {
			highwayMode.setVisible(false);
			trkMotionQual.setEnabled(false);
			trkMotionQual.setValue(0);
		}
		
		
		
	}

	/**
	 * Splits seconds into the two spinners and drops leftover seconds: 5430 shows 1 h 30 mn.
	 * Period mode keeps all hours, while fixed-time mode wraps them at 24, so 93600 shows 02:00.
	 * The branch follows idlePeriod's current selection, so the caller sets the radio buttons
	 * first.
	 */
	private void setHourSpinValue(JSpinner hh, JSpinner mm, int t) {
		int val, h;
		
		if (idlePeriod.isSelected()) {
			val = (t / 60) % 60;
			h = (t / 3600);
		} else {
			val = (t / 60) % 60;
			h = (t / 3600) % 24;
		}

		hh.setValue( h);
		mm.setValue(val);
	}
	@Override
	public JPanel getPanel() {
		return this;
	}

	/**
	 * Derives the module type, sets isLimitedConfig and the visibility or enabled state of each
	 * section for that type, and reports whether the sheet applies. It returns true only when
	 * updated is true and the type is a GeoPisteur, a Micro3G or "Connect".
	 */
	@Override
	public boolean isApplicable(TModule m, boolean updated) {
		String mtype = ModuleType.getTypeForItem(m);

		boolean mi6 = "GeoV5Start".equals(mtype);
		
		// BLE device scanning needs a JRE of at least 389 taken from the module itself, and is
		// never offered to "GeoV5Start".
		boolean supportBleScan = ( ConfigUtils.getEquivalentJRE(m) >=389) && !mi6 ; 
		isLimitedConfig = "GeoV5Start".equals(mtype) || "Balora2".equals(mtype);
		iridiumPanel.setVisible(ModuleType.isMicro3GSat(mtype));
		sigfoxPanel.setVisible("Connect".equals(mtype));
		
		blePanel.setVisible( "Connect".equals(mtype)
				|| 	"GeoV5L".equals(mtype)
				||  "GeoV5".equals(mtype)
				||  "GeoV5Start".equals(mtype)
				||  "Geodio1".equals(mtype)
				||  "Balora2".equals(mtype)				
						);
		bleIPS.setEnabled(!isLimitedConfig);
		bleDevscan.setEnabled(supportBleScan & !isLimitedConfig);
		loraPanel.setVisible("GeoV5".equals(mtype)||"Balora2".equals(mtype));
		// Null attributes count as having no Sigfox id.
		boolean sigfoxLicensed = (m.attributes != null) && m.attributes.containsKey("sa.id.sigfox.id");
		cbSigEnable.setVisible("GeoV5".equals(mtype) && sigfoxLicensed);
		
		boolean orient = (!isLimitedConfig) && ("GeoV5L".equals(mtype)||"GeoV5".equals(mtype)||"Geodio1".equals(mtype) );
		cbOrientDetect.setVisible(orient);
		cbOrientMsg.setVisible(orient);
				
		// Micro3G and "Connect" modules lose the GPS mode and AGPS widgets but keep the
		// time-to-fix spinner.
		boolean gpsome = ModuleType.isMicro3G(mtype) || ("Connect".equals(mtype));
		gpsLowPower.setVisible(!gpsome);
		gpsPrecision.setVisible(!gpsome);
		gpsModeLabel.setVisible(!gpsome);	
		gpsAGPS.setVisible(! gpsome);
		// A limited configuration hides the whole GPS section; the next lines narrow motion
		// qualification to 0..2 and halt time to 0..120 in 30 s steps, matching the rounding in
		// parseConfig.
		gpsPanel.setVisible(!isLimitedConfig);
		
		((SpinnerNumberModel) trkMotionQual.getModel()).setMaximum(isLimitedConfig?2:15);
		((SpinnerNumberModel) trkHaltDetection.getModel()).setMaximum(isLimitedConfig?120:3600);
		((SpinnerNumberModel) trkHaltDetection.getModel()).setStepSize(isLimitedConfig? 30 :1);
		
		// parseConfig sets idleFixTime's enabled state again from the JRE level, so whichever of
		// the two runs last decides it.
		idleFixTime.setEnabled(!isLimitedConfig);
		idlePeriod.setEnabled(!isLimitedConfig);
		return ((ModuleType.isGeoPisteur(mtype) || gpsome)) && updated;
	}

	private JScrollPane scrollPane1;
	private JPanel panel1;
	private JPanel panel4;
	private JLabel label2;
	private JPanel panel2;
	/**
	 * Hours of the idle setting: unbounded in period mode, 0 to 24 after a user picks fixed time.
	 */
	private JSpinner idleHH;
	private JLabel label1;
	private JSpinner idleMM;
	private JLabel label8;
	/**
	 * Its selection state decides both how extractConfig converts the time and how
	 * setHourSpinValue splits it.
	 */
	private JRadioButton idlePeriod;
	private JRadioButton idleFixTime;
	private JLabel lbTrkIgnorePeri;
	private JCheckBox trkIgnorePeri;
	private JLabel label4;
	private JSpinner trkAccelThr;
	private JLabel label7;
	private JSpinner trkMotionQual;
	private JLabel label5;
	private JSpinner trkHaltDetection;
	private JCheckBox cbOrientDetect;
	private JCheckBox cbOrientMsg;
	private JPanel gpsPanel;
	private JLabel label6;
	private JSpinner gpsTTF;
	private JLabel gpsModeLabel;
	private JRadioButton gpsPrecision;
	private JRadioButton gpsLowPower;
	private JCheckBox gpsAGPS;
	/**
	 * Its visibility, set by isApplicable, decides whether extractConfig writes the Iridium keys.
	 */
	private JPanel iridiumPanel;
	private JLabel label3;
	private JSpinner iridiumFrameSize;
	private JLabel label11;
	private JLabel label9;
	private JSpinner iridiumGsmLoss;
	private JLabel label10;
	private JCheckBox iridiumKeep;
	private JPanel sigfoxPanel;
	private JLabel label18;
	private JComboBox<String> cbSigTx;
	private JLabel label19;
	private JPanel panel6;
	private JRadioButton rbSigRx0;
	private JRadioButton rbSigRx1;
	/**
	 * Visibility set by parseConfig from the JRE level gates the highway and "AccelQualify" keys
	 * in extractConfig.
	 */
	private JPanel highwayMode;
	private JCheckBox cbHighwayEn;
	private JComboBox<String> cbHighwayThr;
	private JLabel label16;
	private JComboBox<String> cbHighwayTrk;
	private JLabel label15;
	private JPanel blePanel;
	private JLabel label13;
	private JComboBox<String> cbBleMode;
	private JCheckBox bleIPS;
	private JCheckBox bleDevscan;
	private JPanel loraPanel;
	private JLabel label12;
	/**
	 * Index into loraTxTable for both reading and writing "Lora.TX".
	 */
	private JComboBox<String> cbLoraTx;
	private JLabel lbLoraLimit;
	private JCheckBox cbLoraAlerts;
	private JCheckBox cbSigEnable;
}
