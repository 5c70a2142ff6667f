/*
 * Edits one SIM card's identity, bill date, bill plan and four usage limits in a modal dialog. A
 * static table of BillPlan entries is built once when the class loads. setItem copies the card
 * into the fields and picks the plan whose key, accepted states and profile match the card.
 * Changing the combo selection resets the limit fields to that plan's defaults. OK writes
 * everything back into the same TSimCard, records the plan's states, sets modified and hides the
 * dialog; Cancel only hides it. setItem must run before OK, since OK writes into the card setItem
 * stored.
 */
package com.fenrerix.trackgw.simcard;

import com.fenrerix.common.Utilities;
import com.fenrerix.common.beans.JDatePicker;
import com.fenrerix.neotrack.dto.TSimCard;
import com.fenrerix.trackgw.MyLAF;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class SimcardSettings extends JDialog {

	/**
	 * One tariff choice. Several entries share one key and differ only in their accepted states or
	 * profile. The card's attributes store only the key, so setItem must pick the right entry from
	 * key, state and profile together. toString gives the title shown in the combo box.
	 */
	static class BillPlan {
		public String toString() {
			return title;
		}

		/**
		 * The four arrays use the same nine unit slots. The dialog shows and edits slots 1, 2, 5
		 * and 6 of limitUnits.
		 */
		int[] limitUnits = new int[9];
		int[] volumeSteps = new int[9];
		int[] stepCosts = new int[9];
		int[] operationMap = new int[9];
		/**
		 * A null states array means the plan accepts any card state.
		 */
		int[] states;

		// profile key attribute
		String profile = "";
		/**
		 * Stored in the card's "sa.simcard.billplan" attribute on OK.
		 */
		String key;
		private String title;

		BillPlan(String k, String t) {
			key = k;
			title = t;
		}

		void setProfile(String px) {
			profile = px;
		}

		/**
		 * Requires volumeSteps and stepCosts to be filled first, because volumeSteps starts as all
		 * zeros and dividing by it throws. The division is integer division done before the
		 * multiply, so volumes are rounded down to whole steps. For example, SFR 2019 slot 2 with
		 * 6000000 gives 6000000 / 100000 * 5 = 300.
		 */
		void setLimitVolume(int u, int v) {
			limitUnits[u] = v / volumeSteps[u] * stepCosts[u];
		}

		void setStates(int[] st) {
			states = st;
		}

		/**
		 * Linear scan over the accepted states; a card state matches only by exact equality.
		 */
		public boolean stateValid(int st) {
			if (states == null)
				return true;

			for (int cs : states) {
				if (cs == st)
					return true;
			}

			return false;
		}
	}

	/**
	 * Order matters: setItem falls back to forfaits[0], and when more than one entry matches a
	 * card, the later one wins.
	 */
	static BillPlan[] forfaits;

	static int[] sfrStepCosts = { 0, 10, 20, 160, 160, 10, 20, 40, 40 };
	static int[] sfrStepCosts15 = { 0, 5, 10, 100, 100, 8, 15, 30, 30 };
	/**
	 * Slots 1 to 4 count in steps of 100000 and slots 5 to 8 in steps of 1; slot 0 is 0 and must
	 * never be passed to setLimitVolume.
	 */
	static int[] sfrVolumeSteps = { 0, 100000, 100000, 100000, 100000, 1, 1, 1, 1 };

	static int[] sfrStepCosts16 = { 0, 5, 8, 100, 100, 2, 15, 25, 25 };
	static int[] sfrStepCosts17saelsi = { 0, 5, 8, 100, 100, 2, 2, 25, 25 };

	static int[] sfrStepCosts19 = { 0, 1, 5, 80, 80, 1, 2, 25, 25 };
	static int[] sfrOpMap19 = { 0, 2, 0, 0, 0, 6, 0, 0, 0 };

	static {
		Vector<BillPlan> lforfaits = new Vector<>();
		BillPlan fpr = new BillPlan("sfr-2019", "SFR 2019");
		lforfaits.add(fpr);
		// Each plan gets its own copies of the shared tables before setLimitVolume reads them.
		// Plans without an operation map keep an all-zero one.
		System.arraycopy(sfrStepCosts19, 0, fpr.stepCosts, 0, sfrStepCosts.length);
		System.arraycopy(sfrOpMap19, 0, fpr.operationMap, 0, sfrOpMap19.length);
		System.arraycopy(sfrVolumeSteps, 0, fpr.volumeSteps, 0, sfrVolumeSteps.length);
		fpr.setLimitVolume(2, 6000000);
		fpr.setLimitVolume(6, 300);
		// The same key appears again with the states 0x102 and 0x103, so the card's state decides
		// between this entry and its "No SMS" variant.
		fpr.setStates(new int[] { 2, 0x101, 3 });

		fpr = new BillPlan("sfr-2019", "SFR 2019 - No SMS");
		lforfaits.add(fpr);
		System.arraycopy(sfrStepCosts19, 0, fpr.stepCosts, 0, sfrStepCosts.length);
		System.arraycopy(sfrOpMap19, 0, fpr.operationMap, 0, sfrOpMap19.length);
		System.arraycopy(sfrVolumeSteps, 0, fpr.volumeSteps, 0, sfrVolumeSteps.length);
		fpr.setLimitVolume(2, 6000000);
		fpr.setStates(new int[] { 0x102, 0x103 });

		fpr = new BillPlan("sfr-2016", "SFR 2016");
		lforfaits.add(fpr);
		System.arraycopy(sfrStepCosts16, 0, fpr.stepCosts, 0, sfrStepCosts.length);
		System.arraycopy(sfrVolumeSteps, 0, fpr.volumeSteps, 0, sfrVolumeSteps.length);
		// With the 2016 costs this gives 50 * 5 = 250 for slot 1 and 10 * 8 = 80 for slot 2, and
		// then 300 * 2 = 600 for slot 5.
		fpr.setLimitVolume(1, 5000000);
		fpr.setLimitVolume(2, 1000000);
		fpr.setLimitVolume(5, 300);
		fpr.setStates(new int[] { 2, 0x101, 3 });

		fpr = new BillPlan("sfr-2016", "SFR 2016 - No SMS");
		lforfaits.add(fpr);
		System.arraycopy(sfrStepCosts16, 0, fpr.stepCosts, 0, sfrStepCosts.length);
		System.arraycopy(sfrVolumeSteps, 0, fpr.volumeSteps, 0, sfrVolumeSteps.length);
		fpr.setLimitVolume(1, 5000000);
		fpr.setLimitVolume(2, 1000000);
		fpr.setLimitVolume(5, 0);
		fpr.setStates(new int[] { 0x102, 0x103 });

		fpr = new BillPlan("sfr-2016", "SFR SAELSI 2017");
		lforfaits.add(fpr);
		System.arraycopy(sfrStepCosts17saelsi, 0, fpr.stepCosts, 0, sfrStepCosts.length);
		System.arraycopy(sfrVolumeSteps, 0, fpr.volumeSteps, 0, sfrVolumeSteps.length);
		fpr.setLimitVolume(1, 5000000);
		fpr.setLimitVolume(2, 1000000);
		fpr.setLimitVolume(5, 300);
		fpr.setLimitVolume(6, 50);
		fpr.setStates(new int[] { 2, 0x101, 3 });
		// Shares its key and states with SFR 2016, so it is chosen only for cards whose
		// "sa.status.profile" attribute equals this profile.
		fpr.setProfile("M2017-SAELSI");

		// Differs from the first SFR 2019 entry only by its profile. A card in state 2 with this
		// profile matches both entries, and the later one, this entry, is selected.
		fpr = new BillPlan("sfr-2019", "SFR SAELSI 2022");
		lforfaits.add(fpr);
		System.arraycopy(sfrStepCosts19, 0, fpr.stepCosts, 0, sfrStepCosts.length);
		System.arraycopy(sfrOpMap19, 0, fpr.operationMap, 0, sfrOpMap19.length);
		System.arraycopy(sfrVolumeSteps, 0, fpr.volumeSteps, 0, sfrVolumeSteps.length);
		fpr.setLimitVolume(2, 6000000);
		fpr.setLimitVolume(6, 300);
		fpr.setStates(new int[] { 2, 0x101, 3 });
		fpr.setProfile("M2017-SAELSI");

		forfaits = lforfaits.toArray(new BillPlan[lforfaits.size()]);
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setItem is called.
	 */
	private TSimCard sim;

	/**
	 * Set true only by OK; Cancel leaves it false.
	 */
	public boolean modified = false;
	/**
	 * The accepted states of the plan chosen on OK. These may be null, meaning any state.
	 */
	int[] simStates;

	/**
	 * Example: a card with plan key "sfr-2019", state 0x102 and no profile fails "SFR 2019" on
	 * state. It matches "SFR 2019 - No SMS", whose profile is empty. "SFR SAELSI 2022" fails on
	 * state, so "No SMS" is selected. A missing key, or no match at all, leaves the first table
	 * entry selected.
	 */
	public void setItem(TSimCard vi) {
		sim = vi;
		ccid.setText(sim.ccid);
		imsi.setText(sim.imsi);
		puk.setText(sim.pukCode);

		billDate.setDate(sim.billDate);

		BillPlan selectedPlan = forfaits[0];
		String dplan = vi.attributes.get("sa.simcard.billplan");
		String profile = vi.attributes.get("sa.status.profile");

		if (dplan != null) {
			for (BillPlan bp : forfaits) {
				if (bp.key.equals(dplan) && bp.stateValid(vi.simState)) {

					if (bp.profile.length() == 0 || bp.profile.equals(profile)) {
						selectedPlan = bp;
					}
				}
			}
		}

		// Changing the selection through the model can fire the combo's action listener, which
		// writes the plan defaults into the limit fields. The card's own limits are written after
		// this, so they are the ones shown.
		cbBillPlan.getModel().setSelectedItem(selectedPlan);

		limitNational.setText(String.valueOf(sim.limitUnits[1]));
		limitOther.setText(String.valueOf(sim.limitUnits[2]));
		limitSms.setText(String.valueOf(sim.limitUnits[5]));
		limitSmsOther.setText(String.valueOf(sim.limitUnits[6]));
	}

	public SimcardSettings(Frame owner) {
		super(owner);
		initComponents();
		MyLAF.updateSize(this);
	}

	public SimcardSettings(Dialog owner) {
		super(owner);
		initComponents();
		MyLAF.updateSize(this);
	}

	/**
	 * The steps run in order: text fields, then plan attributes, then plan arrays, then limits.
	 * The limits are parsed last so they fall back to the just-copied plan defaults.
	 */
	private void okButtonActionPerformed(ActionEvent e) {
		sim.ccid = ccid.getText();
		sim.imsi = imsi.getText();
		sim.pukCode = puk.getText();

		sim.billDate = billDate.getDate();

		// The model holds only forfaits entries, so this cast cannot fail.
		BillPlan pfile = (BillPlan) cbBillPlan.getModel().getSelectedItem();

		// updating plan attribute
		sim.attributes.put("sa.simcard.billplan", pfile.key);
		// The card keeps its profile when no plan with that profile fits its key and state.
		if (pfile.profile.length() > 0
				|| profiledPlanValid(pfile.key, sim.attributes.get("sa.status.profile"), sim.simState))
			sim.attributes.put("sa.status.profile", pfile.profile);

		// copy so that edited limits do not alter the plan defaults
		sim.limitUnits = pfile.limitUnits.clone();
		// These three arrays are the plan entry's own arrays, not copies, so a write into them
		// through the card would change the plan for every later card.
		sim.stepCosts = pfile.stepCosts;
		sim.volumeSteps = pfile.volumeSteps;
		sim.operationMap = pfile.operationMap;

		// The plan's value is passed as the fallback to Utilities.parseInt for each of the four
		// fields.
		sim.limitUnits[1] = Utilities
				.parseInt(limitNational.getText(), sim.limitUnits[1]);
		sim.limitUnits[2] = Utilities.parseInt(limitOther.getText(),
				sim.limitUnits[2]);

		sim.limitUnits[5] = Utilities.parseInt(limitSms.getText(),
				sim.limitUnits[5]);

		sim.limitUnits[6] = Utilities.parseInt(limitSmsOther.getText(),
				sim.limitUnits[6]);

		// Both results are set before hiding, because hiding the modal dialog returns control to
		// the caller's show call.
		modified = true;
		simStates = pfile.states;
		setVisible(false);
	}

	/**
	 * Leaves the card, modified and simStates untouched.
	 */
	private void cancelButtonActionPerformed(ActionEvent e) {
		setVisible(false);
	}

	/**
	 * Returns true when some entry with a non-empty profile equal to the given one also has this
	 * key and accepts the state. Example: a card with profile "M2017-SAELSI" in state 2 that is
	 * switched to "SFR 2019" matches "SFR SAELSI 2022", so OK clears its profile. The same card in
	 * state 0x102 matches nothing and keeps its profile. A null profile never matches.
	 */
	private static boolean profiledPlanValid(String key, String profile, int state) {
		for (BillPlan bp : forfaits) {
			if (bp.profile.length() > 0 && bp.profile.equals(profile) && bp.key.equals(key)
					&& bp.stateValid(state))
				return true;
		}
		return false;
	}

	/**
	 * Replaces any typed limits with the newly selected plan's defaults.
	 */
	private void cbBillPlanActionPerformed() {
		BillPlan pfile = (BillPlan) cbBillPlan.getModel().getSelectedItem();

		limitNational.setText(String.valueOf(pfile.limitUnits[1]));
		limitOther.setText(String.valueOf(pfile.limitUnits[2]));
		limitSms.setText(String.valueOf(pfile.limitUnits[5]));
		limitSmsOther.setText(String.valueOf(pfile.limitUnits[6]));
	}

	private void initComponents() {
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		label1 = new JLabel();
		imsi = new JTextField();
		label2 = new JLabel();
		ccid = new JTextField();
		label7 = new JLabel();
		puk = new JTextField();
		label3 = new JLabel();
		billDate = new JDatePicker();
		label8 = new JLabel();
		cbBillPlan = new JComboBox<>();
		label4 = new JLabel();
		limitNational = new JTextField();
		label5 = new JLabel();
		limitOther = new JTextField();
		label6 = new JLabel();
		limitSms = new JTextField();
		label9 = new JLabel();
		limitSmsOther = new JTextField();
		buttonBar = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		// DOCUMENT_MODAL blocks the other windows of the owner's document while the dialog is
		// shown, and setVisible(true) does not return until the dialog is hidden.
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		setTitle(bundle.getString("SimcardSettings.this.title"));
		setAlwaysOnTop(true);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		{
			dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
			dialogPane.setLayout(new BorderLayout());
			{
				// Column 1 takes the spare width. Rows 0 to 8 each hold one label and field pair.
				contentPanel.setLayout(new GridBagLayout());
				((GridBagLayout) contentPanel.getLayout()).columnWidths = new int[] { 0, 0, 0 };
				((GridBagLayout) contentPanel.getLayout()).rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				((GridBagLayout) contentPanel.getLayout()).columnWeights = new double[] { 0.0, 1.0, 1.0E-4 };
				((GridBagLayout) contentPanel.getLayout()).rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
						0.0, 0.0, 0.0, 0.0, 1.0E-4 };
				label1.setText(bundle.getString("SimcardSettings.label1.text"));
				contentPanel.add(label1,
						new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				contentPanel.add(imsi, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
				label2.setText(bundle.getString("SimcardSettings.label2.text"));
				contentPanel.add(label2,
						new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				contentPanel.add(ccid, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
				label7.setText(bundle.getString("SimcardSettings.label7.text"));
				contentPanel.add(label7,
						new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				contentPanel.add(puk, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
				label3.setText(bundle.getString("SimcardSettings.label3.text"));
				contentPanel.add(label3,
						new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				contentPanel.add(billDate, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
				label8.setText(bundle.getString("SimcardSettings.label8.text"));
				contentPanel.add(label8,
						new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				// ---- cbBillPlan ----
				cbBillPlan.addActionListener(e -> cbBillPlanActionPerformed());
				contentPanel.add(cbBillPlan, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
				label4.setText(bundle.getString("SimcardSettings.label4.text"));
				contentPanel.add(label4,
						new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				contentPanel.add(limitNational, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
				label5.setText(bundle.getString("SimcardSettings.label5.text"));
				contentPanel.add(label5,
						new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				contentPanel.add(limitOther, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
				label6.setText(bundle.getString("SimcardSettings.label6.text"));
				contentPanel.add(label6,
						new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				contentPanel.add(limitSms, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
				label9.setText(bundle.getString("SimcardSettings.label9.text"));
				contentPanel.add(label9,
						new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
				contentPanel.add(limitSmsOther, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			buttonBar.setBorder(new EmptyBorder(12, 0, 0, 0));
			buttonBar.setLayout(new GridBagLayout());
			((GridBagLayout) buttonBar.getLayout()).columnWidths = new int[] { 0, 85, 80 };
			((GridBagLayout) buttonBar.getLayout()).columnWeights = new double[] { 1.0, 0.0, 0.0 };
			okButton.setText("OK");
			okButton.addActionListener(e -> okButtonActionPerformed(e));
			buttonBar.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(e -> cancelButtonActionPerformed(e));
			buttonBar.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
		dialogPane.add(buttonBar, BorderLayout.SOUTH);
		contentPane.add(dialogPane, BorderLayout.CENTER);
		setSize(400, 420);
		setLocationRelativeTo(getOwner());
		// The model is built from the whole table in order, and a DefaultComboBoxModel built from
		// a non-empty array starts with its first element selected.
		cbBillPlan.setModel(new DefaultComboBoxModel<>(forfaits));
	}

	private JPanel dialogPane;
	private JPanel contentPanel;
	private JLabel label1;
	private JTextField imsi;
	private JLabel label2;
	private JTextField ccid;
	private JLabel label7;
	private JTextField puk;
	private JLabel label3;
	private JDatePicker billDate;
	private JLabel label8;
	/**
	 * A raw type, so selected items must be cast to BillPlan.
	 */
	private JComboBox cbBillPlan;
	private JLabel label4;
	private JTextField limitNational;
	private JLabel label5;
	private JTextField limitOther;
	private JLabel label6;
	private JTextField limitSms;
	private JLabel label9;
	private JTextField limitSmsOther;
	private JPanel buttonBar;
	private JButton okButton;
	private JButton cancelButton;
}
