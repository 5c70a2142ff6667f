/*
 * An applet that packs java.version into one number, with a byte each for major, minor, release
 * and build. It shows the version in red, and adds an update notice when jreOK finds it below
 * 1.6.0 update 10.
 */
package com.fenrerix.trackgw;

import java.awt.Color;

import javax.swing.JApplet;
import javax.swing.JLabel;

public class DetectJava extends JApplet
{
	private static final long serialVersionUID = 1L;
	public int ver = 0;

	public boolean jreOK()
	{
		if(ver >= (1 << 24 | 6 << 16 | 0 << 8 | 10))
			return true;
		return false;
	}

	public void init()
	{

		TrackGW.Action = null;
		int build = 0;

		String version = System.getProperty("java.version");
		String[] ver2 = version.split("-", 2);
		// Example: "1.6.0_10-b04" becomes "1.6.0_10", which splits into "1.6.0" and build 10, and
		// packs to 0x0106000A.
		String[] ver0 = ver2[0].split("[u_]", 2);
		if(ver0.length > 1)
			build = Integer.parseInt(ver0[1]);

		ver0 = ver0[0].split("\\.", 3);
		int major, minor, release;
		// two-part version: major is implicitly 1
		if(ver0.length == 2)
		{
			major = 1;
			minor = Integer.parseInt(ver0[0]);
			release = Integer.parseInt(ver0[1]);
		}
		else
		{
			major = Integer.parseInt(ver0[0]);
			minor = ver0.length > 1 ? Integer.parseInt(ver0[1]) : 0;
			release = ver0.length > 2 ? Integer.parseInt(ver0[2]) : 0;
		}

		ver = ((major << 24) | (minor << 16) | (release << 8) | build);
		getContentPane().setBackground(Color.black);
		JLabel l = new JLabel("Java Version: " + version + (jreOK() ? "" : "Mise à jour necessaire"));
		l.setForeground(Color.red);
		getContentPane().add(l);
	}
}
