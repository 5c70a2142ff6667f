/*
 * Shows a MissionEditor for the given mission and returns its ok flag once setVisible returns.
 */
package com.fenrerix.trackgw.mission;

import com.fenrerix.neotrack.dto.TMission;

import java.awt.Frame;

public class MissionManagement {
	public static boolean editMission(TMission m) {
		MissionEditor ed = new MissionEditor((Frame) null);
		ed.setMission(m);
		ed.setVisible(true);
		return ed.ok;
	}
}
