/*
 * Provides a configuration sheet panel for editing a device's message recipients. Each row holds a
 * name, a destination, an alert checkbox and a command checkbox, and a read-only table of
 * available text commands sits beside the rows. isApplicable picks the row count and the command
 * subset from the module type through setSms and setCmdAvailable. parseConfig then fills the rows
 * from a ConfigDictionnary, and extractConfig writes them back under 1-based keys. Destination
 * fields are checked on focus loss by DestinationInputVerifier, which calls back into
 * checkContactSyntax, and all these methods share the parallel arrays of row widgets, smsCount and
 * mailAllowed.
 */
package com.fenrerix.trackgw.config.balise;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.common.ImageLoader;
import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.Base64;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.config.ConfigSheet;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class SheetSms extends javax.swing.JPanel implements ConfigSheet
{
	private static final long serialVersionUID = 1L;
	protected Icon sheetIcon = ImageLoader.createImageIcon("smsBtn.png");

	/**
	 * Sheet caption, set in initComponents from the same bundle key as the panel border.
	 */
	protected String title;
	/**
	 * Per-row widgets are kept as parallel arrays: index i is row i, and setSms recreates all four
	 * arrays together with length smsCount.
	 */
	private javax.swing.JTextField[] smsName;
	private javax.swing.JTextField[] smsPhone;
	private javax.swing.JCheckBox[] smsCommand;
	private javax.swing.JCheckBox[] smsAlert;
	/**
	 * Must stay declared above columnName and cmdData, because instance initializers run in
	 * textual order and both of them read this bundle while being built.
	 */
	ResourceBundle bundle = ResourceBundle
			.getBundle("com.fenrerix.trackgw.lang.default");

	private String[] columnName =
	{ bundle.getString("SheetSms.cmdName"),
			bundle.getString("SheetSms.cmdDesc") };
	/**
	 * Each row pairs a command code with its localized description. A row's position is the bit
	 * that selects it in setCmdAvailable's mask, so POS is bit 0 and TRACK x is bit 5.
	 */
	private String[][] cmdData =
	{
	{ "POS", bundle.getString("SheetSms.POS") },
	{ "LOC", bundle.getString("SheetSms.LOC") },
	{ "CELL", bundle.getString("SheetSms.CELL") },
	{ "EXTON", bundle.getString("SheetSms.EXTON") },
	{ "EXTOFF", bundle.getString("SheetSms.EXTOFF") },
	{ "TRACK x", bundle.getString("SheetSms.TRACK") } };

	/**
	 * Set by setSms. When true and the contact is typed as mail, checkContactSyntax applies the
	 * address pattern instead of the phone pattern.
	 */
	private boolean mailAllowed;

	private JScrollPane scrollPane1;
	private JPanel panel1;
	private JCheckBox cbForbidSms;
	private JLabel label1;
	private JLabel label5;
	private JLabel label2;
	private JLabel label3;
	private JLabel label4;
	private JScrollPane cmdListSp;
	private JTable cmdTable;

	/*--------------------------------------------------------------\
	 | constructor
	 \--------------------------------------------------------------*/

	public SheetSms()
	{
		// initComponents already builds ten recipient rows, and the table then shows the full
		// command list until isApplicable narrows it.
		initComponents();
		cmdTable.setModel(new javax.swing.table.DefaultTableModel(cmdData, columnName));
		// Caps the code column so the description column takes the remaining width.
		cmdTable.getColumnModel().getColumn(0).setMaxWidth(150);
	}

	/*--------------------------------------------------------------\
	 | initComponents
	 \--------------------------------------------------------------*/

	private void initComponents()
	{
		ResourceBundle bundle = ResourceBundle
				.getBundle("com.fenrerix.trackgw.lang.default");
		scrollPane1 = new JScrollPane();
		panel1 = new JPanel();
		cbForbidSms = new JCheckBox();
		label1 = new JLabel();
		label5 = new JLabel();
		label2 = new JLabel();
		label3 = new JLabel();
		label4 = new JLabel();
		cmdListSp = new javax.swing.JScrollPane();
		cmdTable = new javax.swing.JTable();
		// ======== this ========
		setLayout(new BorderLayout());
		// ======== panel1 ========
		{
			panel1.setBorder(new TitledBorder(null, bundle.getString("SheetSms.Title"), TitledBorder.CENTER, TitledBorder.TOP));
			panel1.setLayout(new GridBagLayout());
			((GridBagLayout) panel1.getLayout()).columnWidths =
				new int[] { 0, 0, 0, 0, 0, 0 };
			((GridBagLayout) panel1.getLayout()).rowHeights =
				new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			((GridBagLayout) panel1.getLayout()).columnWeights =
				new double[] { 0.0, 0.0, 0.0, 0.0, 1.0, 1.0E-4 };
			((GridBagLayout) panel1.getLayout()).rowWeights =
				new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0E-4 };

			// ---- cbForbidSms ----
			cbForbidSms.setText(bundle.getString("SheetSms.cbForbidSms.text"));
			// Row 0 holds the forbid checkbox across the four recipient columns and row 1 holds
			// the column headers, so recipient rows start at grid row 2.
			panel1.add(cbForbidSms, new GridBagConstraints(0, 0, 4, 1, 0.0,
					0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

			// ---- label1 ----
			label1.setText(bundle.getString("SheetSms.CmdAvail"));
			label1.setHorizontalAlignment(SwingConstants.CENTER);
			panel1.add(label1, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

			// ---- label5 ----
			label5.setText(bundle.getString("SheetSms.destinataire"));
			panel1.add(label5, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

			// ---- label2 ----
			label2.setText(bundle.getString("SheetSms.label2.text"));
			panel1.add(label2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

			// ---- label3 ----
			label3.setText(bundle.getString("SheetSms.label3.text"));
			panel1.add(label3, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

			// ---- label4 ----
			label4.setText(bundle.getString("SheetSms.label4.text"));
			panel1.add(label4, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

			// ---- cmdTable ----
			cmdTable.setFillsViewportHeight(true);
			cmdTable.setShowHorizontalLines(true);
			cmdTable.setShowVerticalLines(true);
			// Display only: disabling the table keeps the user from editing command codes or
			// descriptions in place.
			cmdTable.setEnabled(false);
			cmdTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			cmdListSp.setViewportView(cmdTable);
			// Column 4 spans twelve grid rows, so the command list sits beside the header and the
			// recipient rows.
			panel1.add(cmdListSp, new GridBagConstraints(4, 1, 1, 12, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
		}
		scrollPane1.setViewportView(panel1);
		add(scrollPane1, BorderLayout.NORTH);
		title = bundle.getString("SheetSms.Title");
		// Builds the default ten rows with mail destinations allowed; isApplicable may later
		// rebuild them with another count.
		setSms(10, -1, true);

	}

	/**
	 * Returns true for empty text or for a contact that matches its pattern; otherwise it warns,
	 * keeps focus on the field and returns false. Text before the first colon is taken as the type
	 * and stripped, so sms:0612 is checked as the phone number 0612. Without a colon, any @ makes
	 * the contact mail. Any type other than mail, in any case, gets the phone pattern.
	 */
	final boolean checkContactSyntax(javax.swing.JTextField comp)
	{
		String contact = comp.getText();

		if (contact.length() > 0)
		{
			// split off an optional type prefix before the colon
			String type;
			int colIdx;
			if ((colIdx = contact.indexOf(':')) >= 0)
			{
				type = contact.substring(0, colIdx);
				contact = contact.substring(colIdx + 1);
			}
			else if (contact.indexOf("@") != -1)
			{
				type = "mail";
			}
			else
			{
				type = "sms";
			}

			boolean isMail = type.equalsIgnoreCase("mail");

			// Phone pattern: a leading plus or digit followed by digits only, so +33612 passes and
			// 06 12 fails on the space.
			Pattern pattern = Pattern.compile("[+0-9][0-9]*");
			// A mail-typed contact gets the address pattern only while mailAllowed is set;
			// otherwise it is held to the phone pattern.
			if (mailAllowed && isMail)
				pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

			Matcher m = pattern.matcher(contact);
			if (!m.matches())
			{
				JOptionPane.showMessageDialog(
						this,
						isMail ? bundle.getString("SheetSms.MailErr") : bundle
								.getString("SheetSms.PhoneErr"), "Error",
						javax.swing.JOptionPane.WARNING_MESSAGE);
				// Returning false with focus requested keeps the user in the field until the value
				// is corrected or cleared.
				comp.requestFocusInWindow();

				return false;
			}

		}
		return true;
	}

	/*--------------------------------------------------------------\
	 | extractConfig
	 \--------------------------------------------------------------*/

	@Override
	public void extractConfig(ConfigDictionnary dict)
	{

		// Recipient keys are numbered from 1, so row 0 writes Sms.Recipient.1 and the keys
		// continue up to smsCount.
		dict.setNZInteger("Sms.Forbid", cbForbidSms.isSelected() ? 1 : 0);
		for (int i = 0; i < smsCount; i++)
		{
			// Names are Base64-encoded before storage, and parseConfig reverses this.
			dict.setNEString("Sms.Recipient.Name." + (i + 1),
					Base64.encode(smsName[i].getText()));
			dict.setNEString("Sms.Recipient." + (i + 1), smsPhone[i].getText());
			dict.setNZInteger("Sms.Recipient.Active." + (i + 1),
					smsAlert[i].isSelected() ? 1 : 0);
			dict.setNZInteger("Sms.Sender.Active." + (i + 1),
					smsCommand[i].isSelected() ? 1 : 0);
		}
	}

	/*--------------------------------------------------------------\
	 | getComponent
	 \--------------------------------------------------------------*/

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	@Override
	public Icon getIcon()
	{
		return this.sheetIcon;
	}

	@Override
	public Icon getDisabledIcon()
	{
		return null;
	}

	/*--------------------------------------------------------------\
	 | getTitle
	 \--------------------------------------------------------------*/

	@Override
	public String getTitle()
	{
		return this.title;
	}

	/*--------------------------------------------------------------\
	 | isAllowed
	 \--------------------------------------------------------------*/

	@Override
	public boolean isAllowed(ConfigDictionnary dict)
	{
		// The forbid checkbox's visibility and the sheet's availability are decided by two
		// separate TrackGW checks.
		cbForbidSms.setVisible(TrackGW.check("As"));
		return TrackGW.check("Cm");
	}

	/*--------------------------------------------------------------\
	 | parseConfig
	 \--------------------------------------------------------------*/

	@Override
	public void parseConfig(ConfigDictionnary dict,
			ConfigDictionnary profileDict, ConfigDictionnary moduleDict)
	{
		cbForbidSms.setSelected(dict.getInteger("Sms.Forbid") != 0);
		// Loops over the rows that exist now, so isApplicable must set the row count first; a
		// later change of count discards these fields and the values loaded into them.
		for (int i = 0; i < smsCount; i++)
		{
			final String smsS = dict.getString("Sms.Recipient.Name." + (i + 1));
			String txt = smsS;
			// Decoding falls back to the stored text when Base64.decode throws, so names saved
			// without encoding still display.
			try
			{
				txt = new String(Base64.decode(smsS));
			}
			catch (Exception e)
			{
				// ignore - may happen if recipient name is not base64 encoded
			}

			smsName[i].setText(txt);
			smsPhone[i].setText(dict.getString("Sms.Recipient." + (i + 1)));
			smsAlert[i].setSelected(dict.getInteger("Sms.Recipient.Active."
					+ (i + 1)) != 0);
			smsCommand[i].setSelected(dict.getInteger("Sms.Sender.Active."
					+ (i + 1)) != 0);

		}
	}

	@Override
	public boolean isApplicable(TModule module, boolean deviceIsOnline)
	{
		// Besides returning an answer, each accepted module type reconfigures the sheet: the row
		// count through setSms and the command subset through setCmdAvailable.
		String mtype = ModuleType.getTypeForItem(module);

		// These two types are rejected before the group tests below.
		if ("GeoV5Start".equals(mtype))
			return false;

		if ("Balora2".equals(mtype))
			return false;

		if (ModuleType.isGeoPisteur(mtype) ||
				ModuleType.isMicro3G(mtype) ||
				"Connect".equals(mtype))
		{
			String status_profile = null;
			// attributes may be null, in which case the profile stays null and the ten-row layout
			// is used.
			if (module.attributes != null) status_profile = module.attributes.get("sa.status.profile");
			if (status_profile != null && status_profile.equalsIgnoreCase("M2013-PP"))
			{
				// Modules reporting the M2013-PP profile, compared ignoring case, get two
				// recipient rows.
				setSms(2, -1, true);
			}
			else
			{
				setSms(10, -1, true);
			}
			// SMS command list
			setCmdAvailable(63);

			return true;
		}
		if (ModuleType.isPicobal(mtype))
		{
			// Picobal modules get two rows and mask 24, binary 11000, which shows only EXTON and
			// EXTOFF.
			setSms(2, -1, true);
			// SMS command list
			setCmdAvailable(24);
			return true;
		}

		if (ModuleType.isIridiumExtreme(mtype) ||
				ModuleType.isStickFox(mtype) ||
				"BaLoRa".equals(mtype))
		{
			// Mask 0 sets no bit, which leaves the command table empty.
			setSms(6, -1, true);
			// SMS command list
			setCmdAvailable(0);
			return true;
		}

		return false;
	}

	/**
	 * Builds a table model from the cmdData rows whose bit is set in cmdSet, with bit 0 selecting
	 * the first row. The first pass counts set bits to size the array, and the second pass copies
	 * the selected rows in order. With 63, binary 111111, all six rows are shown.
	 */
	private void setCmdAvailable(int cmdSet)
	{
		int cmdCount = 0;
		int cmd = cmdSet;
		while (cmd > 0)
		{
			if ((cmd & 1) > 0) cmdCount++;
			cmd = cmd >> 1;
		}

		// Clamps the count because bits above the last cmdData row are never copied; without the
		// clamp, mask 127 would size seven slots and leave the last one null.
		if (cmdCount > cmdData.length) cmdCount = cmdData.length;
		String[][] data = new String[cmdCount][];
		int idx = 0;
		cmd = cmdSet;
		for (String[] cmdDesc : cmdData)
		{
			if ((cmd & 1) != 0)
			{
				data[idx++] = cmdDesc;
			}
			cmd = cmd >> 1;
		}
		// setModel recreates the table columns, so the width cap on the code column has to be
		// applied again.
		cmdTable.setModel(new javax.swing.table.DefaultTableModel(data, columnName));
		cmdTable.getColumnModel().getColumn(0).setMaxWidth(150);
	}

	/**
	 * Number of recipient rows currently built; because it starts at 0, the first setSms call has
	 * nothing to remove.
	 */
	int smsCount = 0;
	int smsNumSize = -1;

	/**
	 * Rebuilds the recipient rows only when the count changes: the old widgets are removed from
	 * the panel and new empty ones are added, so any entered values are lost. With an unchanged
	 * count the existing fields and their contents stay. smsNumSize and mailAllowed are updated on
	 * every call.
	 */
	private void setSms(int smsCount, int smsNumSize, boolean sendToMail)
	{

		this.smsNumSize = smsNumSize;
		mailAllowed = sendToMail;
		if (this.smsCount != smsCount)
		{

			for (int i = 0; i < this.smsCount; i++)
			{
				panel1.remove(smsName[i]);
				panel1.remove(smsPhone[i]);
				panel1.remove(smsAlert[i]);
				panel1.remove(smsCommand[i]);
			}
			this.smsCount = smsCount;
			smsPhone = new javax.swing.JTextField[smsCount];
			smsName = new javax.swing.JTextField[smsCount];
			smsCommand = new javax.swing.JCheckBox[smsCount];
			smsAlert = new javax.swing.JCheckBox[smsCount];
			for (int i = 0; i < smsCount; i++)
			{
				smsName[i] = new javax.swing.JTextField();
				smsName[i].setColumns(20);

				smsPhone[i] = new javax.swing.JTextField();
				smsPhone[i].setColumns(20);
				smsPhone[i].setToolTipText(bundle.getString("SheetSms.PhoneTooltip"));
				// Each destination field gets its own verifier bound to this sheet, so focus
				// leaves the field only after checkContactSyntax accepts the text.
				smsPhone[i].setInputVerifier(new DestinationInputVerifier(this));
				smsAlert[i] = new javax.swing.JCheckBox();
				smsAlert[i].setToolTipText(bundle.getString("SheetSms.AlertTooltip"));
				smsCommand[i] = new javax.swing.JCheckBox();
				smsCommand[i].setToolTipText(bundle.getString("SheetSms.CommandTooltip"));
				// Row i sits at grid row i + 2, below the forbid checkbox and the header labels.
				panel1.add(smsName[i], new GridBagConstraints(0, i + 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				panel1.add(smsPhone[i], new GridBagConstraints(1, i + 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				panel1.add(smsAlert[i], new GridBagConstraints(2, i + 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				smsCommand[i].setHorizontalAlignment(SwingConstants.CENTER);
				panel1.add(smsCommand[i], new GridBagConstraints(3, i + 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

			}

		}

	}

	@Override
	public JPanel getPanel()
	{
		return this;
	}

	@Override
	public boolean validate(boolean applicable, TModule module)
	{
		// Always returns true; destination syntax is checked earlier, field by field, by the input
		// verifier.
		return true;
	}

}
