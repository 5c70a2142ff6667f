/*
 * Shows an audio attachment in a JSoundScope with a play button and a save button. The bytes go to
 * the scope in the constructor, whose exceptions propagate so the caller can skip the pane. Play
 * hands this panel to the scope as its PlayCallback and disables the button until ended is called
 * back. Save writes the same bytes with the extension given at construction.
 */
package com.fenrerix.trackgw.attachments;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JButton;

public class JSoundPlayer extends javax.swing.JPanel implements JSoundScope.PlayCallback {

	private static final long serialVersionUID = 1L;
	private String fileExt;
	private byte[] audioData;
	
	public JSoundPlayer() {
		initComponents();
	}
	
	/**
	 * The no-argument constructor leaves the scope without audio and the save data null.
	 */
	public JSoundPlayer(byte[] audioData, String fileExt) throws UnsupportedAudioFileException, IOException {
		initComponents();
		
		scope.setAudio(audioData);
		this.fileExt = fileExt;
		this.audioData = audioData;
	}
	
	/**
	 * Re-enables play; until then the disabled button keeps a second play request from starting
	 * while one is running.
	 */
	@Override
	public void ended() {
		btPlay.setEnabled(true);
	}
	
	final void btPlayActionPerformed() {
		scope.play(this);
		btPlay.setEnabled(false);
	}
	
	final void btSaveActionPerformed() {
		AttachmentViewer.saveData(this,audioData,fileExt,"Sound file");
	}
	
	private void initComponents() {
        scope = new JSoundScope();
        btPlay = new javax.swing.JButton();
        btSave = new javax.swing.JButton();
        
        // The scope spans columns 0 to 3 and takes the spare height; columns 0 and 3 share the
        // spare width, so play and save sit side by side in the middle of row 1.
        setLayout(new GridBagLayout());
        ((GridBagLayout)getLayout()).columnWidths = new int[] {0, 0, 0, 0, 0};
        ((GridBagLayout)getLayout()).rowHeights = new int[] {0, 0, 0};
        ((GridBagLayout)getLayout()).columnWeights = new double[] {1.0, 0.0, 0.0, 1.0, 1.0E-4};
        ((GridBagLayout)getLayout()).rowWeights = new double[] {1.0, 0.0, 1.0E-4};
        add(scope, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 5, 0), 0, 0));
        
        btPlay.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/BtnTrack.png")));
        btPlay.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				btPlayActionPerformed();
			}
		});
        add(btPlay, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 5), 0, 0));
        
        btSave.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/BtnSave.png")));
        btSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				btSaveActionPerformed();
			}
		});
        add(btSave, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 5), 0, 0));
	}
    private JSoundScope scope;
    private JButton btPlay;
    private JButton btSave;
}
