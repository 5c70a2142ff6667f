/*
 * Edits a duration in seconds with hour, minute and second spinners. Each spinner change goes
 * through spinCheck, which sums the three fields with getTime and writes them back with setTime.
 * Stepping seconds or minutes one past either end therefore carries into or borrows from the next
 * field, and the total is rounded down to the seconds step and clamped to min and max. The inCheck
 * flag stops the writes made by setTime from starting another pass.
 */
package com.fenrerix.common.beans;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JIntervalChooser extends JPanel {

	public JIntervalChooser() {
		initComponents();
		
		// The suffixes mark the units: a double quote for seconds, a single quote (written '' in
		// the pattern) for minutes, and H for hours.
		secSpin.setEditor(new JSpinner.NumberEditor(secSpin, "#\""));
		mnSpin.setEditor(new JSpinner.NumberEditor(mnSpin, "#''"));
		hrSpin.setEditor(new JSpinner.NumberEditor(hrSpin, "#H"));
	}

	public void setTime(int sec) {
		int step=(Integer) ((SpinnerNumberModel) secSpin.getModel()).getStepSize();
		// Rounds down to the step, then clamps: with a step of 5, 3723 becomes 3720, shown as 1 h
		// 2 min 0 s.
		sec=(sec/step)*step;
		if (sec<min) sec=min;
		if (sec>max) sec=max;
		
		int s=sec%60;
		int m=(sec/60)%60;
		int h=(sec/60)/60;
		
		inCheck=true;
		secSpin.setValue(s);
		mnSpin.setValue(m);
		hrSpin.setValue(h);
		inCheck=false;
	}

	public int getTime() {
		
		inCheck=true;
		Integer imins=(Integer) mnSpin.getValue();
		Integer ihours=(Integer) hrSpin.getValue();
		Integer isecs=(Integer) secSpin.getValue();
		inCheck=false;
		return isecs+imins*60+ihours*3600;
	}
	
	final void spinCheck() {
		if (inCheck)
			return;
		// Example: 4 min 59 s stepped up to 4 min 60 s sums to 300 and is rewritten as 5 min 0 s;
		// stepping seconds down to -1 from 0:00:00 gives -1, which clamps to min.
		setTime(getTime());
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// The null check lets this method run before initComponents has created the spinners.
		if (hrSpin!=null) {
			hrSpin.setEnabled(enabled);
			mnSpin.setEnabled(enabled);
			secSpin.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}	
	
	/**
	 * Bounds are in seconds; the default maximum is 24 hours.
	 */
	int min=0,max=3600*24;
	
    private void initComponents() {

        hrSpin = new JSpinner();
        mnSpin = new JSpinner();
        secSpin = new JSpinner();

        setOpaque(false);
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[4];
        ((GridBagLayout)getLayout()).rowHeights = new int[2];
        ((GridBagLayout)getLayout()).columnWeights = new double[] {0.0, 0.0, 0.0, 0.0001};
        ((GridBagLayout)getLayout()).rowWeights = new double[] {1.0, 0.0001};

        hrSpin.setModel(new SpinnerNumberModel(0, 0, 24, 1));
        hrSpin.setOpaque(false);
        hrSpin.addChangeListener(new ChangeListener(){
            @Override
			public void stateChanged(ChangeEvent e) {
                spinCheck();
            }
        });
        add(hrSpin, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        // Minutes and seconds accept -1 and 60, so one step past either end is allowed and then
        // carried by spinCheck.
        mnSpin.setModel(new SpinnerNumberModel(0, -1, 60, 1));
        mnSpin.setOpaque(false);
        mnSpin.addChangeListener(new ChangeListener(){
            @Override
			public void stateChanged(ChangeEvent e) {
                spinCheck();
            }
        });
        add(mnSpin, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        secSpin.setModel(new SpinnerNumberModel(0, -1, 60, 1));
        secSpin.setOpaque(false);
        secSpin.addChangeListener(new ChangeListener(){
            @Override
			public void stateChanged(ChangeEvent e) {
            		spinCheck();
            }
        });
        add(secSpin, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
    }



    private JSpinner hrSpin;
    private JSpinner mnSpin;
    private JSpinner secSpin;
	private boolean inCheck=false;
	private static final long serialVersionUID = 1L;
	/**
	 * Sets the lower bound in seconds used by setTime, not a component size.
	 */
	public void setMinimumSize(int min) {
		this.min=min;
	}
	
	/**
	 * Widens the seconds range to one step past each end, from -s to s+59, so stepping across a
	 * minute boundary still carries.
	 */
	public void setStepSize(int s) {
		((SpinnerNumberModel) secSpin.getModel()).setStepSize(s);
		((SpinnerNumberModel) secSpin.getModel()).setMinimum(-s);
		((SpinnerNumberModel) secSpin.getModel()).setMaximum(s+59);
		
	}
	


}
