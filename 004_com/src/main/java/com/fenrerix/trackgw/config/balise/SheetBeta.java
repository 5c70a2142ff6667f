/*
 * Builds a Swing configuration page with two voice phone numbers, each with an enable checkbox,
 * and a relay option with a count spinner, all inside a scroll pane. parseConfig copies values
 * from the module dictionary into these components, and extractConfig writes them back under the
 * same keys, with the relay count forced to 0 when its checkbox is clear. isApplicable offers the
 * page only for GeoPisteur module types in the main process. isAllowed further gates it on
 * TrackGW.check or a beta end date in the dictionary. Labels and the page title come from the
 * com.fenrerix.trackgw.lang.default resource bundle.
 */
package com.fenrerix.trackgw.config.balise;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.config.ConfigSheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.NumberFormatter;

public class SheetBeta extends JPanel implements ConfigSheet {
	private static final long serialVersionUID = 1L;
	protected Icon sheetIcon;
	protected String title;
	
	public SheetBeta() {
		// Loaded once; getIcon returns this icon, while getDisabledIcon returns null.
		sheetIcon = (Icon) ImageLoader.createImageIcon("plot.png");
		// Creates every component and sets title, so getTitle, parseConfig and extractConfig all
		// depend on this call running in the constructor.
		initComponents();
		NumberFormat format = DecimalFormat.getNumberInstance();
		format.setMinimumFractionDigits(0);
		format.setMinimumIntegerDigits(1);
		NumberFormatter formatter = new NumberFormatter(format);
		formatter.setFormat(format);
		formatter.setMinimum(new Double(0));
		formatter.setMaximum(new Double(24));
	}

	@Override
	public Icon getDisabledIcon() {
		return null;
	}

	private void initComponents() {
		// getBundle and each getString call throw MissingResourceException if the bundle or a key
		// is absent, which aborts construction of the page.
		ResourceBundle res = java.util.ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		scrollPane1 = new JScrollPane();
		panel1 = new JPanel();
		panel4 = new JPanel();
		label2 = new JLabel();
		micPhone1 = new JTextField();
		micEnable1 = new JCheckBox();
		micPhone2 = new JTextField();
		micEnable2 = new JCheckBox();
		relayPanel = new JPanel();
		enableOutputAfterPeri = new JCheckBox();
		noPeri = new JSpinner();
		label1 = new JLabel();

		
		// ======== this ========
		setLayout(new BorderLayout());
		// ======== panel1 ========
		{
			// Two rows hold the sub-panels. The third row's weight of 1.0 takes all extra height,
			// which keeps both sub-panels at the top of the scroll view.
			panel1.setLayout(new GridBagLayout());
			((GridBagLayout) panel1.getLayout()).columnWidths = new int[2];
			((GridBagLayout) panel1.getLayout()).rowHeights = new int[4];
			((GridBagLayout) panel1.getLayout()).columnWeights = new double[] { 1.0, 1.0E-4 };
			((GridBagLayout) panel1.getLayout()).rowWeights = new double[] { 0.0, 0.0, 1.0, 1.0E-4 };

			// ======== panel4 ========
			{
				panel4.setBorder(new TitledBorder(null, res.getString("SheetBeta.label1.text"), TitledBorder.CENTER, TitledBorder.TOP));
				// Three columns: label, number field (at least 68 px wide) and enable box. The
				// second number row leaves column 0 empty, so label2 sits only beside the first
				// number.
				panel4.setLayout(new GridBagLayout());
				((GridBagLayout) panel4.getLayout()).columnWidths = new int[4];
				((GridBagLayout) panel4.getLayout()).columnWidths[1] = 68;
				((GridBagLayout) panel4.getLayout()).rowHeights = new int[3];
				((GridBagLayout) panel4.getLayout()).columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0E-4 };
				((GridBagLayout) panel4.getLayout()).rowWeights = new double[] { 0.0, 0.0, 1.0E-4 };
				// ---- label2 ----
				label2.setText(res.getString("SheetBeta.label2.text"));
				panel4.add(label2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				// ---- micPhone1 ----
				micPhone1.setColumns(20);
				panel4.add(micPhone1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				// ---- micEnable1 ----
				micEnable1.setText(res.getString("SheetBeta.micEnable1.text"));
				panel4.add(micEnable1, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
				// ---- micPhone2 ----
				micPhone2.setColumns(20);
				panel4.add(micPhone2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
				// ---- micEnable2 ----
				micEnable2.setText(res.getString("SheetBeta.micEnable2.text"));
				panel4.add(micEnable2, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			}
			panel1.add(panel4, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

			// ======== relayPanel ========
			{
				// A single row holds the checkbox, the count spinner and then label1's text. The
				// spinner keeps JSpinner's default integer model, which the Integer cast in
				// extractConfig relies on.
				relayPanel.setBorder(new TitledBorder(null, res.getString("SheetBeta.RelayIfNoPeri"), TitledBorder.CENTER, TitledBorder.TOP, null, Color.black));
				relayPanel.setLayout(new GridBagLayout());
				((GridBagLayout) relayPanel.getLayout()).columnWidths = new int[4];
				((GridBagLayout) relayPanel.getLayout()).rowHeights = new int[2];
				((GridBagLayout) relayPanel.getLayout()).columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0E-4 };
				((GridBagLayout) relayPanel.getLayout()).rowWeights = new double[] { 0.0, 1.0E-4 };
				// ---- enableOutputAfterPeri ----
				enableOutputAfterPeri.setText(res.getString("SheetBeta.RelayAfterPeriLabel"));
				relayPanel.add(enableOutputAfterPeri, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
				// ---- noPeri ----
				relayPanel.add(noPeri, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
				// ---- label1 ----
				label1.setText(res.getString("SheetBeta.peri"));
				relayPanel.add(label1, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			}
			panel1.add(relayPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
		}
		// The scroll pane lets the form be scrolled when the sheet area is smaller than the form.
		scrollPane1.setViewportView(panel1);
		add(scrollPane1, BorderLayout.CENTER);
		// title is set only here, after the components are built, and getTitle returns it
		// unchanged.
		title = res.getString("SheetBeta.Title");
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
	public String getTitle() {
		return title;
	}

	@Override
	public boolean isAllowed(ConfigDictionnary dict) {
		// When TrackGW.check("Ze") passes, the page is allowed without reading the dictionary.
		if (TrackGW.check("Ze")) {
			return true;
		}
		// Without a sa.subscription.betaEnd date, the page is refused. Otherwise it is allowed
		// while that date is now or later, to the millisecond: an end date one second in the past
		// gives false, and one in the future gives true.
		Date betaEnd = dict.getDate("sa.subscription.betaEnd");
		if (betaEnd == null) {
			return false;
		}
		Date now = new Date();
		if (!betaEnd.after(now) && !betaEnd.equals(now))
			return false;
		return true;
	}

	@Override
	public void parseConfig(ConfigDictionnary tmModule, ConfigDictionnary tmModel, ConfigDictionnary tmDevice) {
		// Only tmModule is read; tmModel and tmDevice are ignored. Each enable box is ticked for
		// any nonzero stored flag, not just 1.
		micPhone1.setText(tmModule.getString("Voice.Number.1"));
		micEnable1.setSelected(tmModule.getInteger("Voice.Number.Active.1") != 0);
		micPhone2.setText(tmModule.getString("Voice.Number.2"));
		micEnable2.setSelected(tmModule.getInteger("Voice.Number.Active.2") != 0);
		// One stored count drives both controls: a value of 3 sets the spinner to 3 and ticks the
		// box, while 0 or a negative value leaves the box clear.
		int noPeriN=tmModule.getInteger("Ouput.After.NoPeri");
		noPeri.setValue(noPeriN);
		enableOutputAfterPeri.setSelected(noPeriN>0);
	}

	@Override
	public void extractConfig(ConfigDictionnary conf) {
		// Writes back the keys parseConfig reads, with each checkbox turned into 1 or 0.
		conf.setNEString("Voice.Number.1", micPhone1.getText());
		conf.setNZInteger("Voice.Number.Active.1", micEnable1.isSelected() ? 1 : 0);
		conf.setNEString("Voice.Number.2", micPhone2.getText());
		conf.setNZInteger("Voice.Number.Active.2", micEnable2.isSelected() ? 1 : 0);
		// Writes the second activation flag again under a second key. The relay count written next
		// is the spinner value only while its checkbox is ticked, otherwise 0, so parseConfig
		// reads it back with the box clear.
		conf.setNZInteger("ReVoice.Number.Active.2", micEnable2.isSelected() ? 1 : 0);
		// mise à jour pour le relai en cas de perte périodique
		conf.setNZInteger("Ouput.After.NoPeri", (enableOutputAfterPeri.isSelected() ? ((Integer) noPeri.getValue()) : 0));
	}

	@Override
	public JPanel getPanel() {
		return this;
	}

	@Override
	public boolean isApplicable(TModule tmModule, boolean isMainProcess) {
		// Both conditions must hold: a module that is not a GeoPisteur type, or any call with
		// isMainProcess false, returns false.
		String modTyp = ModuleType.getTypeForItem(tmModule);
		if (ModuleType.isGeoPisteur(modTyp) && isMainProcess) {
			return true;
		}
		return false;
	}

	@Override
	public boolean validate(boolean isMainProcess, TModule baliseCaisse) {
		// No checks are made here, so every entry is accepted.
		return true;
	}

	/**
	 * Created in initComponents. parseConfig and extractConfig read and write the two number
	 * fields, the two enable boxes, enableOutputAfterPeri and noPeri.
	 */
	private JScrollPane scrollPane1;
	private JPanel panel1;
	private JPanel panel4;
	private JLabel label2;
	private JTextField micPhone1;
	private JCheckBox micEnable1;
	private JTextField micPhone2;
	private JCheckBox micEnable2;
	private JPanel relayPanel;
	private JCheckBox enableOutputAfterPeri;
	private JSpinner noPeri;
	private JLabel label1;
}
