/*
 * Contract for a map tool: its Swing component plus a validation hook.
 */
package com.fenrerix.trackgw.map.tools;

import javax.swing.JComponent;

public interface MapTool {
	void toolValidate();  	
	JComponent getComponent();
}
