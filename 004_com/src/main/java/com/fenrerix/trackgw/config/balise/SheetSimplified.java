/*
 * Shows a Swing panel that moves a small set of tracker settings between a ConfigDictionnary and
 * on-screen controls. parseConfig fills the widgets from the dictionary, and uses a JRE-equivalent
 * number taken from the second dictionary to enable version-dependent options; extractConfig
 * writes the widget state back and adds some fixed values. The idle period is edited in hours: as
 * a repeating frequency, or as a local time of day that is converted to and from UTC seconds using
 * the default time zone's current offset. initComponents runs from the constructor, so every
 * widget field is null until construction finishes.
 */
package com.fenrerix.trackgw.config.balise;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.config.ConfigSheet;
import com.fenrerix.trackgw.config.ConfigTools;
import com.fenrerix.trackgw.config.ConfigUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

public class SheetSimplified extends JPanel implements ConfigSheet {

	private static final long serialVersionUID = 1L;
	/**
	 * Loaded once per instance, when fields are initialised, and returned by getIcon.
	 */
	protected Icon sheetIcon = ImageLoader.createImageIcon("trackBtn.png");
	/**
	 * Filled from the resource bundle at the end of initComponents.
	 */
	protected String title;

	public SheetSimplified() {
		// Build UI
		initComponents();
	}

	/**
	 * Frequency mode removes the spinner's upper bound so the period can be any number of hours;
	 * the current value is left as it is.
	 */
	final void idlePeriodActionPerformed(ActionEvent e) {
		if (idlePeriod.isSelected()) // Idle period
		{
			((SpinnerNumberModel) idleHH.getModel()).setMaximum(null);
		}
	}

	/**
	 * setMaximum does not change the spinner's current value, so the value is also reset to 0 to
	 * keep a larger period from staying above the new 24-hour limit.
	 */
	final void idleFixTimeActionPerformed(ActionEvent e) {
		if (idleFixTime.isSelected()) // Fixed daily periscope => Limit idle
										// periscope to max 24H
		{
			((SpinnerNumberModel) idleHH.getModel()).setMaximum(24);
			idleHH.setValue(0);
		}
	}

	/**
	 * Thresholds indexed by cbAccMode's position: Sensitive 70, Normal 90, Relaxed 120. The order
	 * must match the combo items, and the lookup in parseConfig needs them ascending.
	 */
	int[] accThr = new int[] { 70, 90, 120 };

	@Override
	public void extractConfig(ConfigDictionnary c) {
		// Spinner hours to seconds, e.g. 2 hours gives 7200.
		int per = 3600 * (Integer) idleHH.getValue();

		if (idleFixTime.isSelected()) // Fixed daily periscope
		{
			c.setInteger("FixedPeriscope", 1);
			// The offset is taken for the current instant, so the daylight-saving state of today
			// is used, not that of the scheduled hour.
			int deca = TimeZone.getDefault().getOffset(new Date().getTime()); // dec
																				// en
																				// msec
			per -= (deca / 1000);
			// This wraps the result back into one day. For example, 1h at UTC+2 gives 3600 - 7200
			// = -3600, and adding 86400 gives 82800 (23h UTC); midnight UTC is kept as 86400.
			if (per <= 0)
				per += (24 * 3600);
			// Handles zones west of UTC. For example, 23h at UTC-5 gives 82800 + 18000 = 100800,
			// which becomes 14400 (4h UTC).
			while (per > 86400)
				per -= 24 * 3600;
		} else {
			c.setInteger("FixedPeriscope", 0);
		}
		// Zero is never written: 0 hours becomes 3600.
		if (per == 0) // Default to 3600 only when all items to 0
		{
			per = 3600;
		}
		// In fixed mode per is already in 1..86400 here, so the zero default above can only be
		// reached in frequency mode.
		c.setInteger("IdlePeriod", per);

		c.setInteger("AccelerationThreshold", accThr[cbAccMode.getSelectedIndex()]);

		// Halt detection is written as 60 when checked, otherwise 0.
		c.setNZInteger("HaltTime", (cbMnHaltDet.isSelected() ? 60 : 0));

		// Tweak
		c.setInteger("Gps.MaxTTF", 120);
		c.setNZInteger("Gps.Assist", 1);
		c.setNZInteger("AccelQualify", 1);

		// 1 when the box is clear, 3 when checked; parseConfig tests only the bit with value 2.
		int ab = 1;
		if (batLowAlert.isSelected()) {
			ab = 3;
		}
		c.setNZInteger("Battery.Alert", ab);
		c.setNZInteger("Battery.Threshold", 3700); // Default : 3.70 Volts

		// The field holds volts and is stored in millivolts, e.g. 11.5 gives 11500. The return
		// skips the disabling write below; if the value cannot be parsed as a float, control falls
		// through and 0 is written.
		if (ExtBatLowAlert.isSelected()) {
			try {
				float f = Float.parseFloat("" + lowExt.getValue());
				c.setNZInteger("System.ExternalVoltageAlert", (int) (f * 1000));
				return;
			} catch (Exception e) {
			}
		}
		c.setNZInteger("System.ExternalVoltageAlert", 0); // Disable External
															// Voltage Alert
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

	@Override
	public boolean isAllowed(ConfigDictionnary config) {
		// The answer does not depend on the dictionary passed in.
		return TrackGW.check("Ca");
	}

	/**
	 * Converts seconds to whole hours. Frequency mode keeps the full count (90000 gives 25); fixed
	 * mode reduces it to an hour of the day (86400 gives 0). It reads the radio selection, so that
	 * must be set first.
	 */
	private void setHourSpinValue(JSpinner sp, int per) {

		int value;

		if (idlePeriod.isSelected())
			value = per / 3600;
		else
			value = (per / 3600) % 24;

		sp.setValue(value);
	}

	@Override
	public void parseConfig(ConfigDictionnary c, ConfigDictionnary s, ConfigDictionnary ver) {

		// Gates two features: fixed-time mode above 237 and the external voltage alert from 264.
		int jre = ConfigUtils.getEquivalentJRE(s);

		// Frequency mode is the default; fixed mode is selected below only when the version
		// supports it and the dictionary asks for it.
		idlePeriod.setSelected(true);

		int per = c.getInteger("IdlePeriod", 3600); // Default : 3600 Seconds
													// (one hour)

		// Check version for fixed Periscope

		if (jre > 237) {
			idleFixTime.setEnabled(true);
			if (c.getInteger("FixedPeriscope") == 1) {
				idleFixTime.setSelected(true);

				// Apply RTC Clock correction to hour
				int dec = TimeZone.getDefault().getOffset(new Date().getTime());
				// Turns UTC seconds back into local time. For example, 82800 at UTC+2 gives 90000,
				// which setHourSpinValue reduces to hour 1. Only negative results are wrapped
				// here; results past a day are handled by the modulo there.
				per += (dec / 1000);
				if (per < 0)
					per += (24 * 3600);
			}
		} else {
			// On older versions the option cannot be chosen, and FixedPeriscope is not read.
			idleFixTime.setEnabled(false);
		}

		setHourSpinValue(idleHH, per);

		// Get the acceleration mode INDEX
		int t = c.getInteger("AccelerationThreshold"); // Get the threshold
		int ind = 0;
		// ind counts the thresholds strictly below t, so a stored value rounds up to the next
		// mode. For example, 90 gives 1 (Normal), 100 gives 2 (Relaxed), 50 gives 0, and 130 gives
		// 3, which the clamp turns into 2.
		for (int i = 0; i < accThr.length; i++) // Lookup the threshold index
		{
			if (t > accThr[i]) {
				ind = i + 1; // Step one index up
			}
		}
		if (ind >= accThr.length) // Clamp to last index
			ind = accThr.length - 1;
		cbAccMode.setSelectedIndex(ind);

		cbMnHaltDet.setSelected(c.getInteger("HaltTime") != 0);

		int ab = c.getInteger("Battery.Alert");
		// Values 2 and 3 check the box; 1 leaves it clear.
		if ((ab & 2) != 0) {
			batLowAlert.setSelected(true);
		} else {
			batLowAlert.setSelected(false);
		}

		lowExt.setValue(0);

		// Only the checkbox is gated on version; its selection below still follows the stored
		// value.
		ExtBatLowAlert.setEnabled(jre >= 264);

		int evb = c.getInteger("System.ExternalVoltageAlert");
		// Millivolts back to volts, e.g. 11500 shows 11.5.
		lowExt.setValue(new Float(evb) / 1000.f);
		// The field is editable only while the alert is on, matching
		// ExtBatLowAlertActionPerformed.
		lowExt.setEnabled(evb != 0);
		ExtBatLowAlert.setSelected(evb != 0);

	}

	@Override
	public JPanel getPanel() {
		return this;
	}

	@Override
	public boolean isApplicable(TModule tMod, boolean notReconnectable) {

		String md = ModuleType.getTypeForItem(tMod);
		boolean ok = false;

		// Micro3G types and "Connect" are accepted here; GeoPisteur types are accepted by the test
		// below.
		if (ModuleType.isMicro3G(md) || "Connect".equals(md)) {
			ok = true;
		}

		// notReconnectable rejects the sheet for any module type.
		if ((!ModuleType.isGeoPisteur(md) && !ok) || notReconnectable) {
			return false;
		}

		return true;
	}

	@Override
	public boolean validate(boolean simulation, TModule tMod) {

		// No check is made, for simulation or real use.
		return true;
	}

	/**
	 * Clearing the box also clears and disables the voltage field; checking it enables the field
	 * with its current value.
	 */
	final void ExtBatLowAlertActionPerformed() {
		if (!ExtBatLowAlert.isSelected())
			lowExt.setValue(0);
		lowExt.setEnabled(ExtBatLowAlert.isSelected());
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY
		// //GEN-BEGIN:initComponents
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		scrollPane1 = new JScrollPane();
		panel1 = new JPanel();
		panel4 = new JPanel();
		label2 = new JLabel();
		panel2 = new JPanel();
		idleHH = new JSpinner();
		label1 = new JLabel();
		idlePeriod = new JRadioButton();
		idleFixTime = new JRadioButton();
		label4 = new JLabel();
		cbAccMode = new JComboBox<>();
		cbMnHaltDet = new JCheckBox();
		loraPanel = new JPanel();
		batLowAlert = new JCheckBox();
		ExtBatLowAlert = new JCheckBox();
		lowExt = new JFormattedTextField();
		label6 = new JLabel();

		// ======== this ========
		setLayout(new BorderLayout());

		// ======== panel1 ========
		{
			panel1.setLayout(new GridBagLayout());
			((GridBagLayout) panel1.getLayout()).columnWidths = new int[] { 0, 0, 0, 0 };
			((GridBagLayout) panel1.getLayout()).rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			((GridBagLayout) panel1.getLayout()).columnWeights = new double[] { 0.0, 1.0, 0.0, 1.0E-4 };
			((GridBagLayout) panel1.getLayout()).rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0,
					1.0E-4 };

			// ======== panel4 ========
			{
				panel4.setBorder(
						new TitledBorder(null, bundle.getString("SheetTracking.label1.text"), TitledBorder.CENTER,
								TitledBorder.TOP));
				panel4.setLayout(new GridBagLayout());
				((GridBagLayout) panel4.getLayout()).columnWidths = new int[] { 0, 0, 0, 0, 0, 0 };
				((GridBagLayout) panel4.getLayout()).rowHeights = new int[] { 0, 0, 0, 0 };
				((GridBagLayout) panel4.getLayout()).columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 1.0E-4 };
				((GridBagLayout) panel4.getLayout()).rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0E-4 };

				// ---- label2 ----
				label2.setText(bundle.getString("SheetTracking.Peri"));
				panel4.add(label2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

				// ======== panel2 ========
				{
					panel2.setLayout(new FlowLayout());

					// ---- idleHH ----
					idleHH.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(0), null, Integer.valueOf(1)));
					panel2.add(idleHH);

					// ---- label1 ----
					label1.setText(bundle.getString("SheetTracking.HH"));
					panel2.add(label1);

					// ---- idlePeriod ----
					idlePeriod.setText(bundle.getString("SheetTracking.Frenquency"));
					idlePeriod.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							idlePeriodActionPerformed(e);
						}
					});
					panel2.add(idlePeriod);

					// ---- idleFixTime ----
					idleFixTime.setText(bundle.getString("SheetTracking.AtThatTime"));
					idleFixTime.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							idleFixTimeActionPerformed(e);
						}
					});
					panel2.add(idleFixTime);
				}
				panel4.add(panel2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

				// ---- label4 ----
				label4.setText(bundle.getString("SheetTracking.label4.text"));
				panel4.add(label4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

				// ---- cbAccMode ----
				cbAccMode.setModel(new DefaultComboBoxModel<>(new String[] { "Sensitive", "Normal", "Relaxed" }));
				panel4.add(cbAccMode, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

				// ---- cbMnHaltDet ----
				cbMnHaltDet.setText(bundle.getString("SheetSimplified.cbMnHaltDet.text_2"));
				panel4.add(cbMnHaltDet, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
			}
			panel1.add(panel4, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

			// ======== loraPanel ========
			{
				loraPanel.setBorder(
						new TitledBorder(null, bundle.getString("SheetSimplified.AlertPanel"), TitledBorder.CENTER,
								TitledBorder.TOP));
				loraPanel.setLayout(new GridBagLayout());
				((GridBagLayout) loraPanel.getLayout()).columnWidths = new int[] { 0, 0, 0, 0, 0 };
				((GridBagLayout) loraPanel.getLayout()).rowHeights = new int[] { 0, 0, 0 };
				((GridBagLayout) loraPanel.getLayout()).columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 1.0E-4 };
				((GridBagLayout) loraPanel.getLayout()).rowWeights = new double[] { 0.0, 0.0, 1.0E-4 };

				// ---- batLowAlert ----
				batLowAlert.setText(bundle.getString("SheetGeneral.batLowAlert.text"));
				loraPanel.add(batLowAlert, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

				// ---- ExtBatLowAlert ----
				ExtBatLowAlert.setText(bundle.getString("SheetGeneral.extBatLowAlert.text"));
				ExtBatLowAlert.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						ExtBatLowAlertActionPerformed();
					}
				});
				loraPanel.add(ExtBatLowAlert, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

				// ---- lowExt ----
				lowExt.setColumns(4);
				loraPanel.add(lowExt, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

				// ---- label6 ----
				label6.setText(bundle.getString("SheetSimplified.label6.text"));
				loraPanel.add(label6, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
			}
			panel1.add(loraPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		}
		scrollPane1.setViewportView(panel1);
		add(scrollPane1, BorderLayout.CENTER);

		// ---- idleButtons ----
		ButtonGroup idleButtons = new ButtonGroup();
		idleButtons.add(idlePeriod);
		idleButtons.add(idleFixTime);

		title = bundle.getString("SheetTracking.Title");
		// JFormDesigner - End of component initialization
		// //GEN-END:initComponents

		ConfigTools.translateCombo(bundle, "SheetSimplified.AccMode.", cbAccMode);
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JScrollPane scrollPane1;
	private JPanel panel1;
	private JPanel panel4;
	private JLabel label2;
	private JPanel panel2;
	/**
	 * Holds hours, either a period or an hour of the local day, depending on the selected radio
	 * button.
	 */
	private JSpinner idleHH;
	private JLabel label1;
	private JRadioButton idlePeriod;
	private JRadioButton idleFixTime;
	private JLabel label4;
	private JComboBox cbAccMode;
	private JCheckBox cbMnHaltDet;
	private JPanel loraPanel;
	private JCheckBox batLowAlert;
	private JCheckBox ExtBatLowAlert;
	/**
	 * Holds a voltage in volts; 0 while the external alert is off.
	 */
	private JFormattedTextField lowExt;
	private JLabel label6;
	// JFormDesigner - End of variables declaration
	// //GEN-END:variables

}
