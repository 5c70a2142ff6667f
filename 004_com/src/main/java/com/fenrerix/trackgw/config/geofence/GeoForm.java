/*
 * A Swing row panel for editing one area's settings: alert toggle buttons, a tracking interval, an
 * activation mode with delay and speed thresholds, and Iridium mode and period. setData loads a
 * GeoFormData, stores the jre number, module type and shape, then filters the mode list and shows,
 * hides, enables or disables widgets for that module type. getData reads the widgets back into a
 * new GeoFormData. The button action handlers and setEnabled keep the ts, hibernate and ignorePeri
 * controls consistent, and they read the jre, moduleType and shapeType values that setData stored
 * first.
 */
package com.fenrerix.trackgw.config.geofence;

import com.fenrerix.common.Utilities;
import com.fenrerix.common.beans.JIntervalChooser;
import com.fenrerix.trackgw.ModuleType;
import com.fenrerix.trackgw.TrackGW;
import com.fenrerix.trackgw.table.StringMap;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class GeoForm extends JPanel implements ItemListener, MouseMotionListener
{
	private static final long serialVersionUID = 1L;
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	
	private boolean isWorld;
	private int jre;
	
	private String moduleType = "";
	
    // minimum jre for each activation mode (mode-1)
    public static final int[] act_jre = 
    {
    	301, 
    	301, 
    	301, 
    	0,
    	358,
    	382
    };
    
    // per activation mode (mode-1): bit 1 = activation delay, bit 2 = speed threshold
    public static final int[] act_flags = 
    {
		1,
    	1,
    	1,
    	0,
    	2,
    	0
    };

	/**
	 * The integer NumberFormatter makes activationDelay hold a Number, which getData casts
	 * directly. The Iridium combo gets five entries, so valid indices are 0 to 4, the range that
	 * setData checks.
	 */
	public GeoForm() {
		initComponents();
		addMouseMotionListener(this);
        // The toggle buttons are kept from taking focus on click, and mouseMoved gives focus to
        // the panel itself instead.
        ts.setRequestFocusEnabled(false);
        noLora.setRequestFocusEnabled(false);
        entryal.setRequestFocusEnabled(false);
        exital.setRequestFocusEnabled(false);
        mvtal.setRequestFocusEnabled(false);
        extdev.setRequestFocusEnabled(false);
        hibernate.setRequestFocusEnabled(false);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));

    	NumberFormatter fmt = new NumberFormatter(NumberFormat.getIntegerInstance());
    	activationDelay.setFormatterFactory(new DefaultFormatterFactory(fmt,fmt,fmt));
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (int i=0; i<5; i++)
			model.addElement(new StringMap("IridiumMode", i));
		cbIridiumMode.setModel(model);
	}

	/**
	 * Item listeners are attached only when listeners is true; they recolor buttons on every
	 * toggle. Without them, button colors change only through setButtonState.
	 */
	public GeoForm(boolean listeners)
	{
		this();
		if (listeners)
		{
	        ts.addItemListener(this);
	        noLora.addItemListener(this);
	        entryal.addItemListener(this);
	        exital.addItemListener(this);
	        mvtal.addItemListener(this);
	        extdev.addItemListener(this);
	        hibernate.addItemListener(this);
		}
	}
	
	/**
	 * Each child is enabled or disabled one by one, because disabling a JPanel does not disable
	 * its children. The speed extension panel is handled the same way even though it sits inside
	 * delays.
	 */
	private void enableDelaysPanel(boolean enable)
	{
		for (int i=0; i<delays.getComponentCount(); i++)
			delays.getComponent(i).setEnabled(enable);
	
		delays.setEnabled(enable);
		
		for (int i=0; i < pnSpeedExt.getComponentCount(); i++)
		{
			pnSpeedExt.getComponent(i).setEnabled(enable);
		}
	}
	
	/**
	 * Turning ts on clears hibernate, and turning it off clears ignorePeri, so the two options
	 * never stay on together with ts in the wrong state. ignorePeri stays usable only while ts is
	 * on and jre is at least 330.
	 */
	final void tsActionPerformed(ActionEvent e) 
	{
		if (jre>=301)		enableDelaysPanel(ts.isSelected());
    	if (ts.isSelected()) hibernate.setSelected(false); else ignorePeri.setSelected(false);
    	ignorePeri.setEnabled( ts.isSelected() && jre >= 330 );
    	
    	//BaLoRa requires a circle shape
    	if (( "BaLoRa".equals(moduleType) ) && ( ts.isSelected() && shapeType != 'C' ))
    	{
    		TrackGW.Action.Alert("GBF Tracking System", bundle.getString("GeoForm.CircleNeeded"));
    		ts.setSelected(false);
    	}
	}
	
	/**
	 * This is the reverse of the ts rule: selecting hibernate clears ts and ignorePeri and
	 * disables the delay controls. Deselecting it restores nothing.
	 */
	final void hibernateActionPerformed() {
    	if (hibernate.isSelected()) {
    		ts.setSelected(false);
    		ignorePeri.setSelected(false);
    		ignorePeri.setEnabled(false);
    		enableDelaysPanel(false);
    	}
	}
	
	/**
	 * Runs whenever the combo selection changes, including the setSelectedIndex call in setData.
	 * The setting flag suppresses the confirm dialog during that load. If TrackGW.Action is null,
	 * no prompt is shown and mode 4 is kept.
	 */
	final void actModeActionPerformed() 
	{
		int mode = ((ActivationMode)actMode.getSelectedItem()).mode;
		
		if (mode == 4 && isWorld && !setting)
			if ((TrackGW.Action != null) && (!TrackGW.Action.Confirm("GBF Tracking System", bundle.getString("GeoForm.ConfirmDisableGsm"))))
				actMode.setSelectedIndex(0);
		
		// The mode is read again because declining the confirm has just moved the selection to the
		// first entry.
		mode = ((ActivationMode)actMode.getSelectedItem()).mode;
		
		// mode runs from 1 to 6, as built in setData, so mode-1 is always a valid index into
		// act_flags.
		int flags = act_flags[mode-1];
		
		// A hidden field is reset to zero so getData never returns a stale delay or speed for a
		// mode that does not use it.
		if ((flags & 1) == 0)
			activationDelay.setValue(0);
		
		activationDelay.setVisible((flags & 1) == 1);
		activationDelay.setEditable((flags & 1) == 1);	
		delayLb.setVisible((flags & 1) == 1);
		
		if ((flags & 2) == 0)
			speedThr.setText("0");

		speedLb.setVisible((flags & 2) == 2);
		speedThr.setEnabled((flags & 2) == 2);
		speedThr.setVisible((flags & 2) == 2);
		// The second speed field also needs jre 385 or higher, on top of the speed flag.
		pnSpeedExt.setVisible((flags & 2) == 2 && jre >= 385);
	}
	
	/**
	 * Builds the layout: row 0 holds the interval choosers and the toggle buttons in columns 0 to
	 * 10, row 1 the delays panel, and row 2 the Iridium panel. Only column 11 has weight, so it
	 * takes all extra width.
	 */
	private void initComponents() 
	{ 
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		
		track = new JIntervalChooser();
		trackDiscrete = new JComboBox();
		entryal = new JToggleButton();
		exital = new JToggleButton();
		mvtal = new JToggleButton();
		extdev = new JToggleButton();
		ts = new JToggleButton();
		noLora = new JToggleButton();
		hibernate = new JToggleButton();
		lbIgnorePeri = new JLabel();
		ignorePeri = new JCheckBox();
		delays = new JPanel();
		label4 = new JLabel();
		actMode = new JComboBox();
		activationDelay = new JFormattedTextField();
		delayLb = new JLabel();
		speedThr = new JTextField();
		speedLb = new JLabel();
		pnSpeedExt = new JPanel();
		label3 = new JLabel();
		speedThr2 = new JTextField();
		speedLb2 = new JLabel();
		pnIridium = new JPanel();
		label1 = new JLabel();
		cbIridiumMode = new JComboBox();
		label2 = new JLabel();
		ivIridiumPeriod = new JIntervalChooser();

		//======== this ========
		setLayout(new GridBagLayout());
		((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0, 0};
		((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 1.0E-4};
		((GridBagLayout)getLayout()).rowWeights = new double[] {0.0, 0.0, 1.0, 1.0E-4};

		//---- track ----
		track.setToolTipText(bundle.getString("GeoForm.track.toolTipText"));
		add(track, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));

		add(trackDiscrete, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
		
		//---- entryal ----
		entryal.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/EntryAlert.png")));
		entryal.setToolTipText(bundle.getString("GeoForm.entryal.toolTipText"));
		add(entryal, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));

		//---- exital ----
		exital.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/ExitAlert.png")));
		exital.setToolTipText(bundle.getString("GeoForm.exital.toolTipText"));
		add(exital, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));

		//---- mvtal ----
		mvtal.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/MovementAlert.png")));
		mvtal.setToolTipText(bundle.getString("GeoForm.mvtal.toolTipText"));
		add(mvtal, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));

		//---- extdev ----
		extdev.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/ExternalDevice.png")));
		extdev.setToolTipText(bundle.getString("GeoForm.extdev.toolTipText"));
		add(extdev, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));

		//---- ts ----
		ts.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/DisableGSM.png")));
		ts.setToolTipText(bundle.getString("GeoForm.ts.toolTipText"));
		ts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tsActionPerformed(e);
			}
		});
		add(ts, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));

		//---- noLora ----
		noLora.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/lora_off.png")));
		noLora.setToolTipText(bundle.getString("GeoForm.noLora.toolTipText"));
		add(noLora, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));

		//---- hibernate ----
		hibernate.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/hibernate.png")));
		hibernate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hibernateActionPerformed();
			}
		});
		add(hibernate, new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));

		//---- lbIgnorePeri ----
		lbIgnorePeri.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/ignorePeri.png")));
		lbIgnorePeri.setToolTipText(bundle.getString("GeoForm.lbIgnorePeri.toolTipText"));
		add(lbIgnorePeri, new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));

		//---- ignorePeri ----
		add(ignorePeri, new GridBagConstraints(10, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));

		//======== delays ========
		{
			delays.setLayout(new FlowLayout(FlowLayout.LEFT));

			//---- label4 ----
			label4.setText(bundle.getString("GeoForm.Empty"));
			delays.add(label4);

			//---- actMode ----
			actMode.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actModeActionPerformed();
				}
			});
			delays.add(actMode);

			//---- activationDelay ----
			activationDelay.setColumns(4);
			delays.add(activationDelay);

			//---- delayLb ----
			delayLb.setText(bundle.getString("GeoForm.minuts"));
			delays.add(delayLb);

			//---- speedThr ----
			speedThr.setColumns(4);
			delays.add(speedThr);

			//---- speedLb ----
			speedLb.setText(bundle.getString("GeoForm.speedLb.text"));
			delays.add(speedLb);

			//======== pnSpeedExt ========
			{
				pnSpeedExt.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

				//---- label3 ----
				label3.setText(bundle.getString("GeoForm.label3.text"));
				pnSpeedExt.add(label3);

				//---- speedThr2 ----
				speedThr2.setColumns(4);
				pnSpeedExt.add(speedThr2);

				//---- speedLb2 ----
				speedLb2.setText(bundle.getString("GeoForm.speedLb2.text"));
				pnSpeedExt.add(speedLb2);
			}
			delays.add(pnSpeedExt);
		}
		// delays spans ten columns and anchors west, so its flow of controls stays left-aligned
		// under the buttons.
		add(delays, new GridBagConstraints(0, 1, 10, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 2, 2), 0, 0));

		//======== pnIridium ========
		{
			pnIridium.setLayout(new FlowLayout(FlowLayout.LEFT));

			//---- label1 ----
			label1.setText(bundle.getString("GeoForm.label1.text"));
			pnIridium.add(label1);
			pnIridium.add(cbIridiumMode);

			//---- label2 ----
			label2.setText(bundle.getString("GeoForm.label2.text"));
			pnIridium.add(label2);
			pnIridium.add(ivIridiumPeriod);
		}
		add(pnIridium, new GridBagConstraints(0, 2, 12, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	
	/**
	 * When allGSMmodes is false, every GSM-only field (nolora, extdev, gsmType, ignorePeri, ts,
	 * hibernate) is forced to false or 0, whatever the widgets show.
	 */
	public GeoFormData getData(boolean allGSMmodes)
	{
		GeoFormData data;
		data = new GeoFormData(jre, moduleType);
		data.activationDelay = ((Number)activationDelay.getValue()).intValue();
		data.entryalsel = entryal.isSelected();
		data.nolora = allGSMmodes ? noLora.isSelected() : false;
		data.exitalsel = exital.isSelected();
		data.extdevsel = allGSMmodes ? extdev.isSelected() : false; 
		data.fixPeriod = track.getTime();
		data.gsmType = allGSMmodes ? getGsmType() : 0;
		data.ignorePeri = allGSMmodes ? ignorePeri.isSelected() : false;
		data.isWorld = isWorld;
		data.mvtalsel = mvtal.isSelected();
		data.tssel = allGSMmodes ? ts.isSelected() : false;
		data.iridiumMode = cbIridiumMode.getSelectedIndex();
		data.iridiumPeriod = ivIridiumPeriod.getTime();
		data.hibernate = allGSMmodes ? hibernate.isSelected() : false;
		data.discFreq = trackDiscrete.getSelectedIndex();
		data.speedThr = Utilities.parseInt(speedThr.getText(), 0);
		// The parsed first threshold is passed as the fallback, so the second threshold follows
		// the first whenever its text is given up on.
		data.speedThr2 = Utilities.parseInt(speedThr2.getText(), data.speedThr);
		return data;
	}
	
	/**
	 * Returns the stored mode number (1 to 6), not the combo position, which depends on which
	 * modes jre allows. GeoV5Start always reports 3, and any other module with ts off reports 0.
	 */
	private int getGsmType()
	{
	    boolean isGeoV5Start = "GeoV5Start".equals(moduleType);
	    
		if (isGeoV5Start)
		{
			return 3;
		}
		if (ts.isSelected() == false)
			return 0;
		else
			return ((ActivationMode)actMode.getSelectedItem()).mode;
	}
	
	/**
	 * Selection and background color are set together; calling setSelected alone leaves the color
	 * unchanged unless item listeners were attached.
	 */
	protected void setButtonState(JToggleButton btn,boolean onOff)
	{
		btn.setSelected(onOff);
		btn.setBackground(onOff ? GeoTable.btnSelColor : GeoTable.btnUnselColor);
	}

	/**
	 * This works even though rpFreqTable is declared below, because static fields are initialized
	 * before instance fields. IridiumExtreme uses the table index as discFreq.
	 */
	ComboBoxModel rpFreqModel = new DefaultComboBoxModel(rpFreqTable);
	public static String[] rpFreqTable =
    {
        "2 minutes",      //0
        "5 minutes",      //1
        "10 minutes",     //2
        "30 minutes",     //3
        "1 hours",        //4
        "4 hours",        //5
        "8 hours",        //6
        "12 hours",       //7
        "18 hours",       //8
        "1 days",         //9
        "3 days",         //10
        "1 weeks"         //11
    };
	
	/**
	 * True only while setData runs, so that action handlers fired by its own widget updates skip
	 * user prompts.
	 */
	boolean setting = false;
	private int shapeType;
	/**
	 * jre, moduleType and shapeType must be stored before anything else, because the mode filter,
	 * the handlers fired by combo changes and setEnabled all read them.
	 */
	public void setData(GeoFormData data, boolean shapeSelected) 
	{
		setting = true;
		
		jre = data.jre;
		moduleType = data.moduleType;
		shapeType = data.shape;
		
		activationDelay.setValue(data.activationDelay);
		
		speedThr.setText(""+data.speedThr);
		speedThr2.setText(""+data.speedThr2);
		boolean isBalora2 = "Balora2".equals(moduleType);
	    boolean isGeoV5Start = "GeoV5Start".equals(moduleType);		
		boolean isOnceType = isBalora2 || isGeoV5Start; 
		
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		int index = 0;
		
		// index is the position within the filtered model, not the mode number. For example, with
		// jre 330 and gsmType 4, modes 1 to 4 are added and index becomes 3. If gsmType is not
		// offered, index stays 0, which selects the first allowed mode.
		for (int i=1; i<=6; i++)
		{
			if (jre >= act_jre[i-1])
			{
				if (i == data.gsmType)
					index = model.getSize();			
				model.addElement(new ActivationMode(this, i));
			}
		}
		
		// Replacing the model and selecting an entry can fire actModeActionPerformed, which sets
		// the visibility of the delay and speed fields for the loaded mode.
		actMode.setModel(model);
		actMode.setSelectedIndex(index);		

		setButtonState(ts,data.tssel);
		setButtonState(noLora,data.nolora);
		setButtonState(entryal, data.entryalsel);
		setButtonState(exital, data.exitalsel);
		setButtonState(mvtal, data.mvtalsel);
		setButtonState(extdev, data.extdevsel);
		setButtonState(hibernate, jre >= 330 ? data.hibernate : false);
		
		track.setTime(data.fixPeriod);
		isWorld = data.isWorld;
		
		boolean isBaLoRa = "BaLoRa".equals(moduleType);
		
		boolean isGeoV5 = "GeoV5".equals(moduleType);
		
		// hasGSMblocks is false for Balora2, GeoV5Start, BaLoRa, and the module families that
		// ModuleType recognizes. Most of the GSM controls below are shown only when it is true and
		// a shape is selected.
		boolean hasGSMblocks = !isOnceType && !ModuleType.isPicobal(moduleType) && !ModuleType.isStickFox(moduleType) && !ModuleType.isIridiumExtreme(moduleType) && !isBaLoRa;
		
		delays.setVisible(hasGSMblocks && shapeSelected);	
		pnIridium.setVisible(ModuleType.isMicro3GSat(moduleType));
		extdev.setVisible(hasGSMblocks && shapeSelected);
		// ts is also shown for BaLoRa and for GeoV5Start, but not for Balora2.
		ts.setVisible((hasGSMblocks || isBaLoRa || (isOnceType && !isBalora2)) && shapeSelected);
		noLora.setVisible(!isGeoV5Start && (isGeoV5 || isBalora2) && shapeSelected);		
		ignorePeri.setVisible(hasGSMblocks && shapeSelected);
		lbIgnorePeri.setVisible(hasGSMblocks && shapeSelected);
		
        track.setVisible(hasGSMblocks || isOnceType);
        // Once-type modules step the interval by 15, which matches the floor of 15 that
        // setMinTrack applies for GeoV5Start.
        track.setStepSize(isOnceType ? 15 : 1);
		trackDiscrete.setVisible(ModuleType.isIridiumExtreme(moduleType));

		hibernate.setVisible(hasGSMblocks && shapeSelected);
		mvtal.setVisible(!ModuleType.isIridiumExtreme(moduleType));
		mvtal.setEnabled(!isOnceType);
		entryal.setEnabled(!isOnceType);
		exital.setEnabled(!isOnceType);		
		
		if (ModuleType.isIridiumExtreme(moduleType))
		{
			trackDiscrete.setModel(rpFreqModel);
			trackDiscrete.setSelectedIndex(data.discFreq);
		}

		// Out-of-range values are replaced with 2 and 300 in the passed data object itself, so the
		// caller's object keeps the corrected values. For example, a period of 10 becomes 300.
		if (data.iridiumMode < 0 || data.iridiumMode >= cbIridiumMode.getItemCount()) data.iridiumMode = 2;
		if (data.iridiumPeriod < 30 || data.iridiumPeriod > 86400) data.iridiumPeriod = 300;
		cbIridiumMode.setSelectedIndex(data.iridiumMode);
		ivIridiumPeriod.setTime(data.iridiumPeriod);
		
		if (!isOnceType && jre >= 330)
		{
		    ignorePeri.setSelected(data.ignorePeri);
		    ignorePeri.setEnabled(ts.isSelected());			
		}
		else
		{
		    ignorePeri.setEnabled(false);
		    ignorePeri.setSelected(false);			
		}
		
		hibernate.setEnabled(!isOnceType && jre >= 330);
		
		// setEnabled below disables the delay panel unless jre is above 301. The jre >= 301 call
		// that follows runs afterwards and decides the final state, so with jre exactly 301 and ts
		// on, the panel ends up enabled.
		if (data.enable)
		{
			setEnabled(true);
			if (jre>=301)		
				enableDelaysPanel(ts.isSelected());
		}
		else
			setEnabled(false);
		setting = false;
	}
	

	/**
	 * Recolors the panel and its subpanels, then re-derives which controls can be used. For
	 * once-type modules, the alert buttons and hibernate stay disabled, and ts and noLora are also
	 * disabled when isWorld is set.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
	    boolean isGeoV5Start = "GeoV5Start".equals(moduleType);		
		boolean isBalora2 = "Balora2".equals(moduleType);
		boolean isOnceType = isGeoV5Start || isBalora2;
		
		setBackground(enabled ? GeoTable.selColor : GeoTable.unselColor);	
		delays.setBackground(enabled ? GeoTable.selColor : GeoTable.unselColor);
		pnIridium.setBackground(enabled ? GeoTable.selColor : GeoTable.unselColor);
		pnSpeedExt.setBackground(enabled ? GeoTable.selColor : GeoTable.unselColor);
		
		ts.setEnabled(enabled && (!isOnceType || !isWorld));
		noLora.setEnabled(enabled && (!isOnceType || !isWorld));
		entryal.setEnabled(!isOnceType && enabled);
		exital.setEnabled(!isOnceType && enabled);
		mvtal.setEnabled(!isOnceType && enabled);
		
		extdev.setEnabled(enabled);
		track.setEnabled(enabled);
		hibernate.setEnabled(!isOnceType && enabled);
		
		enableDelaysPanel(enabled && !isOnceType && jre > 301 && ts.isSelected());
	}


	/**
	 * GeoV5Start cannot go below 15; for example, setMinTrack(5) becomes 15. Other modules pass
	 * min through unchanged.
	 */
	public void setMinTrack(int min)
	{
	    boolean isGeoV5Start = "GeoV5Start".equals(moduleType);		
	    
		if (isGeoV5Start && min<15)
			min = 15;
		
		track.setMinimumSize(min);
	}


	/**
	 * The cast assumes the source is a toggle button; this listener is registered only on the
	 * seven toggle buttons in GeoForm(boolean).
	 */
	public void itemStateChanged(ItemEvent e)
	{
		final JToggleButton btn = (JToggleButton) e.getSource();		
		btn.setBackground(btn.isSelected() ? GeoTable.btnSelColor : GeoTable.btnUnselColor); 
	}


	public void mouseDragged(MouseEvent e) {
	}
	/**
	 * Taking focus on hover lets the panel receive focus while its toggle buttons refuse it.
	 */
	public void mouseMoved(MouseEvent e) {
		requestFocusInWindow();		
	}

	/**
	 * A combo entry that carries the mode number. Its label is looked up from the form's bundle
	 * under "ActivationMode." followed by the number, so the list shows localized text while
	 * getGsmType reads mode.
	 */
	public static class ActivationMode
	{
		public int mode;
		private GeoForm form;
		
		public ActivationMode(GeoForm form, int mode)
		{
			this.form = form;
			this.mode = mode;
		}
		
		public String toString()
		{
			return form.bundle.getString("ActivationMode."+mode);
		}
	}

	private JIntervalChooser track;
	private JComboBox trackDiscrete;
	
	private JToggleButton entryal;
	private JToggleButton exital;
	private JToggleButton mvtal;
	private JToggleButton extdev;
	private JToggleButton ts;
	private JToggleButton noLora;
	private JToggleButton hibernate;
	private JLabel lbIgnorePeri;
	private JCheckBox ignorePeri;
	private JPanel delays;
	private JLabel label4;
	private JComboBox actMode;
	private JFormattedTextField activationDelay;
	private JLabel delayLb;
	private JTextField speedThr;
	private JLabel speedLb;


	private JPanel pnIridium;
	private JLabel label1;
	private JComboBox cbIridiumMode;
	private JLabel label2;
	private JIntervalChooser ivIridiumPeriod;

	private JLabel label3;
	private JTextField speedThr2;
	private JLabel speedLb2;
	private JPanel pnSpeedExt;

}
