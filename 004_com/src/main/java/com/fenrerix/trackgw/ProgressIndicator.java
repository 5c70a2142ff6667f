package com.fenrerix.trackgw;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import java.util.List;
import javax.swing.SwingWorker;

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
	public void job(ProgressIndicator.Job<?> job) {
		// Only the value is reset here. Indeterminate mode and the label from an earlier job carry
		// over.
		pro.setValue(0);
		setVisible(true);
		ProgressIndicator.Worker<?>worker = new ProgressIndicator.Worker<>(this, job);
		worker.execute();
	}

	/**
	 * Job implemented by the caller.
	 * Should produce a result, which is handed back to done().
	 * 
	 *
	 */
	public interface Job<RESULTTYPE> {
		/**
		 * Function used by the caller to implement the asynchronous job.
		 * Optionally, ProgressIndicator.Worker's progress method can be used
		 * to send back progress information. Info is sent back asynchronously
		 * to the indicator.
		 * 
		 * @param worker
		 * @return
		 */
		public RESULTTYPE work(ProgressIndicator.Worker<RESULTTYPE>worker);
		/**
		 * Function called by ProgressIndicator.Worker when
		 * work() completes.
		 * 
		 * @param result : the object produced by work()
		 */
		public void done(RESULTTYPE result);

	}

	/**
	 * Call user job asynchronously.
	 * 
	 *
	 */
	public static class Worker<RESULTTYPE> extends SwingWorker<RESULTTYPE, Object> {
		private ProgressIndicator indicator;
		private ProgressIndicator.Job<RESULTTYPE> job;


		/**
		 * Hides the indicator and hands the result to the job.
		 */
		@Override
		protected void done() {
			// Hidden before get(), so the dialog closes even when the job failed.
			indicator.setVisible(false);
			Object result=null;
			try {
				// If work() threw or the worker was cancelled, the exception is only printed and
				// result stays null.
				result = get();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// So job.done() is always called and must accept a null result.
			job.done((RESULTTYPE)result);
			super.done();
		}

		/**
		 * progress() can be called from user's job to send
		 * intermediate information known by the caller.
		 * It can send <text> and <progress-percent>.
		 * 
		 * @param vals
		 */
		public void progress(Object... vals) {
			// The varargs array is published element by element, so process() sees each value on its
			// own.
			publish(vals);
		}


		/**
		 * Bind the worker to its indicator and job.
		 * 
		 * @param progressIndicator
		 * @param job
		 */
		public Worker(ProgressIndicator progressIndicator, ProgressIndicator.Job<RESULTTYPE> job) {
			indicator=progressIndicator;
			this.job=job;
		}

		/**
		 * Override so publish(...) catch progress info coming
		 * from user job pushed back with progress() to the caller
		 * (set text|percent progression).
		 * 
		 * Should happen only if caller sets values in his job.
		 * Can send : Integer to set progression (percent) and
		 * String to put text on indicator.
		 */
		@Override
		protected void process(List<Object> vals) {
			// Batches may be merged; values apply in order, so the last Integer and last String win.
			// An Integer sets the percentage (-1 means indeterminate), a String sets the label, and
			// any other type is ignored.
			for (Object v: vals) {
				if (v instanceof Integer) {
					indicator.setProgress(((Integer) v).intValue());
				}
				if (v instanceof String) {
					indicator.setLabel(((String) v));
				}
			}
			super.process(vals);
		}

		/**
		 * Run user job
		 */
		@Override
		protected RESULTTYPE doInBackground() throws Exception {
			// Runs off the Swing thread. The job should report through progress() instead of touching
			// the indicator.
			return job.work(this);
		}

	}
}
