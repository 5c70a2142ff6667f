package com.fenrerix.trackgw;

import java.util.List;

import javax.swing.SwingWorker;

/**
 * Call user job asynchronously.
 * 
 *
 */
public class ProgressIndicator$Worker<RESULTTYPE> extends SwingWorker<RESULTTYPE, Object> {
	private ProgressIndicator indicator;
	private ProgressIndicator$Job<RESULTTYPE> job;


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
	public ProgressIndicator$Worker(ProgressIndicator progressIndicator, ProgressIndicator$Job<RESULTTYPE> job) {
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
