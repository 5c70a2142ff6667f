package com.fenrerix.common;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * This class maps an Swing TextField, which can be painted.
 */
public class MyJLabel extends JTextField {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public MyJLabel() {
		super();
		setProperties();
	}

	/**
	 * Constructor
	 * 
	 * @param str Label string
	 */
	public MyJLabel(String str) {
		super(str);
		setProperties();
		System.out.println("Background get:" + getBackground());

	}

	/**
	 * Set the Swing properties
	 */
	private void setProperties() {
		setBorder(null);
		setOpaque(false);
		if (isEnabled()) {
			setBackground(new Color(214, 217, 223));
		} else {
			setBackground(new Color(214, 217, 223));
		}
		setFont(UIManager.getFont("Label.font"));
		setEditable(false);
		repaint();
	}

}
