package com.fenrerix.trackgw.table;

public class ReasonRenderer$Reason {
	/**
	 * Takes the renderer but keeps no state.
	 */
	public ReasonRenderer$Reason(ReasonRenderer renderer) {
	}
}
