package com.fenrerix.trackgw;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * Dialog holding a single progress bar. job() shows it and runs the job on a SwingWorker, which
 * hides it again when the job ends.
 */
public class ProgressIndicator extends JDialog {
	private static final long serialVersionUID = 1L;
	private JProgressBar pro;
	
	public ProgressIndicator(Frame owner) {
		super(owner);
		_initComponents();
		MyLAF.updateSize(this);
	}
	
	public ProgressIndicator(Dialog owner) {
		super(owner);
		_initComponents();
		MyLAF.updateSize(this);
	}

	private void _initComponents() {
		pro = new JProgressBar();
		
		setResizable(false);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
	        contentPane.add(pro,BorderLayout.CENTER);
	        setSize(400, 60);
		setLocationRelativeTo(getOwner() );
	}
	

	/**
	 * Set progression percentage. Use -1 for an indeterminate state.
	 * 
	 * @param percentage
	 */
	public void setProgress(int percentage) {
	    // -1 switches to indeterminate mode and leaves the current value alone. Any other value
	    // leaves that mode, and the bar's default 0..100 range clamps it.
	    if (percentage == -1) {
		pro.setIndeterminate(true);
		return;
	    }
	    pro.setIndeterminate(false);
	    pro.setValue(percentage);
	}

	/**
	 * Set optional text painted on the indicator.
	 * 
	 * @param text
	 */
	public void setLabel(String text) {
	    pro.setString(text);
	    // Painting is turned on with the first label and never turned off again.
	    pro.setStringPainted(true);
	}
	
	/**
	 * Execute a job and display a progress indicator.
	 * The caller can set indicator text and percentage.
	 * 
	 * @param job
	 */
	public void job(ProgressIndicator$Job<?> job) {
		// Only the value is reset here. Indeterminate mode and the label from an earlier job carry
		// over.
		pro.setValue(0);
		setVisible(true);
		ProgressIndicator$Worker<?>worker = new ProgressIndicator$Worker<>(this, job);
		worker.execute();
	}

}
