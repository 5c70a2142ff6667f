/*
 * Pops up a message dialog listing the command-line arguments as a bracketed list.
 */
package edu.stanford.hci;

import java.util.Arrays;

import javax.swing.JOptionPane;

public class SimplePopup {
	public static void main(String[] args)
	{
		JOptionPane.showMessageDialog(null, "Pen Dock Detected:\n"+Arrays.asList(args));
	}
}
