package com.fenrerix.trackgw;

/**
 * Job implemented by the caller.
 * Should produce a result, which is handed back to done().
 * 
 *
 */
public interface ProgressIndicator$Job<RESULTTYPE> {
	/**
	 * Function used by the caller to implement the asynchronous job.
	 * Optionally, ProgressIndicator$Worker's progress method can be used
	 * to send back progress information. Info is sent back asynchronously
	 * to the indicator.
	 * 
	 * @param worker
	 * @return
	 */
	public RESULTTYPE work(ProgressIndicator$Worker<RESULTTYPE>worker);
	/**
	 * Function called by ProgressIndicator$Worker when
	 * work() completes.
	 * 
	 * @param result : the object produced by work()
	 */
	public void done(RESULTTYPE result);

}
