/*
 * Wraps a zoomable JImageViewer with a save button that writes the original attachment bytes, not
 * a re-encoded image, through AttachmentViewer.saveData under the stored extension. Saving has
 * data only when the three-argument constructor was used; the no-argument one leaves the bytes and
 * the extension null.
 */
package com.fenrerix.trackgw.attachments;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * An image attachment view with a save button
 */
public class JImageDisplayer extends javax.swing.JPanel {
	private static final long serialVersionUID = 1L;
	private String fileExt;
	private byte[] data;
	
	public JImageDisplayer() {
		initComponents();
	}
	
	
	public JImageDisplayer(byte[] data, String fileExt, ImageIcon image) {
		initComponents();
		this.data = data;
		this.fileExt = fileExt;
		imageView.setImage(image);
	}
	
	/**
	 * Runs from the button's listener, on the Swing event thread.
	 */
	final void btSaveActionPerformed() {
		AttachmentViewer.saveData(this,data,fileExt, "Image file");
	}
	
    private void initComponents() {		
        imageView = new JImageViewer();
        btSave = new javax.swing.JButton();
        
        // Columns 0 and 2 share the spare width, so the button in column 1 stays centered under
        // the image, which spans columns 0 to 2 and takes the spare height of row 0.
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0, 0};
        ((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0};
        ((GridBagLayout)getLayout()).columnWeights = new double[] {1.0, 0.0, 1.0, 1.0E-4};
        ((GridBagLayout)getLayout()).rowWeights = new double[] {1.0, 0.0, 1.0E-4};
        add(imageView, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 5, 0), 0, 0));
        
        btSave.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/BtnSave.png")));
        btSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				btSaveActionPerformed();
			}
		});
        add(btSave, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 5), 0, 0));
    }
    
    private JImageViewer imageView;
    private JButton btSave;
}
