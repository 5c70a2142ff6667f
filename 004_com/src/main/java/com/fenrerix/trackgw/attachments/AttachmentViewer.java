/*
 * Turns attachments, each a content type plus raw bytes, into Swing panes and stacks them in one
 * vertical panel. addAttachement picks a pane per type: images go to JImageDisplayer, Ogg audio to
 * JSoundPlayer, plain text to a width-limited HTML label, and the three SDR types into one
 * JSdrView shared by all of them. Panes are kept in adding order and are placed in the panel only
 * when getView is called, so attachments should be added before it. saveData is static and is used
 * by the image and sound panes' save buttons.
 */
package com.fenrerix.trackgw.attachments;

import com.fenrerix.swing.JSdrRle.Waveform;
import com.fenrerix.swing.JSdrView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.View;

public class AttachmentViewer {
	private JPanel panel = new JPanel();
	private Vector<JComponent> panes = new Vector<JComponent>();
	
	public JPanel getView() {
		// Returns null rather than an empty panel when nothing was added, so callers can tell
		// there is nothing to show.
		if (panes.size() == 0)
			return null;
		
		// Every attachment is shown, one under the other.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		for (JComponent pane : panes)
			panel.add(pane);
		
		return panel;
	}

	/**
	 * Cancel writes nothing, and write errors are printed and shown. The chosen extension is forced.
	 * With fileExt "png": "trace" becomes "trace.png", "a.b.jpg" becomes "a.png", and "name." is
	 * kept unchanged.
	 */
	public static void saveData(Component src, byte[] data, String fileExt, String desc) {
		final JFileChooser fc = new JFileChooser();
				
		FileFilter filter = new FileNameExtensionFilter(desc, fileExt);
		fc.setFileFilter(filter);
		
		int returnVal = fc.showSaveDialog(src);
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	        File file = fc.getSelectedFile();
	        String name = file.getName();
	        if (name.indexOf('.')==-1) {
	        	name = name+"."+fileExt;
	        	file = new File(file.getParentFile(), name);
	        } else {
	        	String ext = name.substring(name.indexOf('.'));
	        	if (!ext.equals(".")) {
	        		name = name.substring(0, name.indexOf('.'));
	        		name = name +"."+fileExt;
	        		file = new File(file.getParentFile(), name);
	        	}
	        }
	        try {
	        	FileOutputStream out = new FileOutputStream(file);
	        	try {
	        		out.write(data);
	        	} finally {
	        		out.close();
	        	}
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	JOptionPane.showMessageDialog(src, e.getMessage(), desc, JOptionPane.ERROR_MESSAGE);
	        }
	    }
	}

	/**
	 * Types not matched below are ignored without error. A failing audio decode is printed and a
	 * missing UTF-8 encoding is swallowed, and either way no pane is added for that attachment.
	 */
	public void addAttachement(String contentType, byte[] content) {

		if (contentType.equals("image/png") ||
				contentType.equals("image/jpeg")) {
			addImageAttachment(contentType,content);
		}
		
		if (contentType.equals("audio/ogg")) {
			try {
				JSoundPlayer soundPlayer = new JSoundPlayer(content, "oga");
				Dimension dim = new Dimension(800, 200);
				soundPlayer.setSize(dim);
				soundPlayer.setMinimumSize(dim);
				soundPlayer.setPreferredSize(dim);
				addAttachmentPane(contentType,soundPlayer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (contentType.equals("text/plain")) {
			try {
				JLabel panel = new JLabel("<html>"+new String(content,"UTF-8")+"</html>");
				Dimension size = panel.getPreferredSize();
				// The label's HTML view is given a width of at most 800 with free height, so its
				// preferred spans then give the wrapped size; a text 1200 pixels wide is laid out
				// 800 wide and correspondingly taller.
				View view = (View) panel.getClientProperty("html");
				view.setSize((float) Math.min(size.getWidth(),800), 0);
				size.setSize((int)view.getPreferredSpan(View.X_AXIS), (int)view.getPreferredSpan(View.Y_AXIS));
				panel.setPreferredSize(size);
				addAttachmentPane(contentType,panel);
			} catch (UnsupportedEncodingException e) {}
		}
		 if (contentType.equals("x-sdr/iq") || 
				 contentType.equals("x-sdr/bit") ||
				 contentType.equals("x-sdr/rle"))
			 addAttachmentSdr(contentType, content);		 
	}

	/**
	 * Created on the first SDR attachment and added as a pane only then, so later SDR attachments
	 * add waveforms to the same view instead of making new panes.
	 */
	private JSdrView sdrView = null;
	private void addAttachmentSdr(String contentType, byte[] content) {
		if (sdrView==null) {
			sdrView = new JSdrView();
			Dimension dim = new Dimension(800, 200);
			sdrView.setSize(dim);
			sdrView.setMinimumSize(dim);
			sdrView.setPreferredSize(dim);
			addAttachmentPane(contentType,sdrView);
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		if (contentType.equals("x-sdr/rle")) {
			Waveform rafale = Waveform.fromSdrTags(content);
			sdrView.addWaveform(rafale);
			return;
		}
		
		if (contentType.equals("x-sdr/bit")) {
			try {
				Waveform rafale;
				rafale = Waveform.fromSdrBitSquence(new String(content,"UTF-8"));
				rafale.setColor(Color.MAGENTA);
				sdrView.addWaveform(rafale);				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return;
		}
		
		// IQ samples: 6 bytes per record, skip records whose second channel is 00 00 80
		for (int i=0;i<content.length;i+=6) {
			if (content[i+3] != 0 ||
				content[i+4] != 0 ||
				content[i+5] != (byte)0x80) {
				baos.write(content, i, 6);
			}
		}
		
		content = baos.toByteArray();
		// The kept records are read as two waveforms with stride 6: offset 0 is the first channel,
		// drawn red, and offset 3 the second, drawn blue.
		Waveform rafale = Waveform.fromSdrChannel(content, 0, 6);
		rafale.setColor(Color.RED);
		Waveform rafale2 = Waveform.fromSdrChannel(content, 3, 6);
		rafale2.setColor(Color.BLUE);
		
		sdrView.addWaveform(rafale);
		sdrView.addWaveform(rafale2);		
	}

	private void addImageAttachment(String contentType, byte[] content) {
		ImageIcon icon = new ImageIcon(content);
		// Only png and jpeg reach here, so anything that is not png gets the jpg extension for
		// saving.
		String ext = contentType.equals("image/png")?"png":"jpg";
		JImageDisplayer dis = new JImageDisplayer(content, ext, icon);
		dis.setPreferredSize(new Dimension(800,600));
		addAttachmentPane(contentType, dis);		
	}
	
	private void addAttachmentPane(String contentType, JComponent pane) {
		panes.add(pane);
	}
}
