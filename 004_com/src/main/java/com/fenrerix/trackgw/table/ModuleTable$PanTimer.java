package com.fenrerix.trackgw.table;

import com.fenrerix.trackgw.map.MapEngine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

class ModuleTable$PanTimer extends Timer implements ActionListener
{
	private static final long serialVersionUID = 1L;
	double latSpd = 0;
	double lonSpd = 0;               
	double latPSpd = 0;   
	double lonPSpd = 0;               
	double latCur = 0;
	double lonCur = 0;
	double latTgt = 0;
	double lonTgt = 0;
	int steps = 0;
	int phase = 0;
	double mult;
	final ModuleTable owner;
	
	public ModuleTable$PanTimer(ModuleTable owner)
	{
		// Ticks every 100 ms, so ten steps make one second.
		super(100, null);
		this.owner = owner;
		addActionListener(this);
	}
	
	public void pan(double lat, double lng, double speed) { // speed in degrees/s
		stop();
		
		// A zero target means no pan has happened yet, so the first pan centres at once.
		if(latTgt == 0 && lonTgt == 0)
			speed = 0;	/* start with immediate centering */

			
		if (speed <= 0) {
			latTgt = latCur = lat;
			lonTgt = lonCur = lng;
			center(lat, lng);
		} else {
			latSpd = (lat - latTgt);
			// Longitude distance shrinks with latitude: at 60 degrees a 1 degree difference counts
			// as 0.5.
			lonSpd = (lng - lonTgt) * Math.cos(Math.toRadians(lat));
			// Example: 2 degrees at 1 degree/s gives 20 steps of 100 ms, two seconds.
			steps = (int)((Math.sqrt(latSpd*latSpd + lonSpd*lonSpd) * 10) / speed); // steps needed
			latSpd = (lat - latTgt) / (double)steps;   // spd per step
			lonSpd = (lng - lonTgt) / (double)steps; 
			

			latPSpd = (lat - latCur) / 5;   // spd per phase step
			lonPSpd = (lng - lonCur) / 5;   
			
			phase = 5;
			latTgt = lat;
			lonTgt = lng;
			start();
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		if(phase > 0) {
			--phase;
			latCur += latPSpd;
			lonCur += lonPSpd;
			// The last phase tick snaps to the target, so rounding in the five increments leaves
			// no residue.
			if(phase == 0) {
				latCur = latTgt;
				lonCur = lonTgt;
			}
		} else if (steps > 0) {
			--steps;
			latCur += latSpd;
			lonCur += lonSpd;
			if (steps <= 0)
				stop();
		}
		center(latCur, lonCur);
	}

	protected void center(double lat, double lng) {
		MapEngine mgr = ModuleTable.getMap();
		
		if(mgr != null) {
			// The map moves only while the owner keeps it centred.
			if(owner.mapCentered)		
				mgr.centerMap(lat, lng);
		}
	}
}
