/*
 * Shows text written to the window's out and err streams in a read-only styled pane, with buttons
 * to copy, mail or clear it. Each stream buffers bytes in a ConsoleStream whose flush hands the
 * decoded text to consoleReceiveRaw. That call moves onto the event thread, appends the chunk to
 * the pane and a capped backlog, and echoes it to the optional system stream. Copy and mail both
 * read the backlog, so text removed from it by the cap is no longer copied or mailed, and clear
 * empties both the pane and the backlog.
 */
package com.fenrerix.trackgw.setup;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The Console shows text written to its out and err streams.
 * 
 * It has scrollbar, copy, email and clear utilities.
 * 
 * Everything written is also forwarded to the provided system stream and kept in a backlog for later use.
 * 
 *
 **/

public class ConsoleWindow extends JDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds text waiting to be shown; consoleReceiveRaw fills it and consoleUpdate drains it, both
	 * on the event thread.
	 */
	private StringBuffer consoleText = new StringBuffer();
	
	/**
	 * One entry per flushed chunk, not per line, so the cap counts chunks; copy and mail rebuild
	 * the log from this list.
	 */
	private List<String> backLog = new ArrayList<String>();
	
	/**
	 * When true, each update scrolls the pane to its last row.
	 */
	boolean autoscroll = true;
	
	private MutableAttributeSet RXAttr = new SimpleAttributeSet();
	private MutableAttributeSet TXAttr = new SimpleAttributeSet();
	@SuppressWarnings("unused")
	private MutableAttributeSet TXAutoAttr = new SimpleAttributeSet(); 
	private MutableAttributeSet RXErrAttr = new SimpleAttributeSet();
	
	/**
	 * Autoflush is on, so println and byte-array writes call ConsoleStream.flush, which pushes the
	 * buffered bytes to the window.
	 */
	public PrintStream out = new PrintStream(new ConsoleStream(this,false),true);
	public PrintStream err = new PrintStream(new ConsoleStream(this,true),true);
	
	/**
	 * Stays null when the Dialog constructor is used, and output is then not echoed anywhere else.
	 */
	private PrintStream sysout;
	
	public ConsoleWindow(Frame owner, PrintStream sysout) {
		
		//attach to provided object
		super(owner);
		
		initComponents();
		
		this.sysout = sysout;
	}
	
	public ConsoleWindow(Dialog owner) {
		
		//attach to provided object
		super(owner);
		
		initComponents();
		
	}



	final void btCopyActionPerformed() {
		
		StringSelection ss = new StringSelection(getContent());
		Clipboard cp = Toolkit.getDefaultToolkit().getSystemClipboard();
		cp.setContents(ss, null);
	}

	/**
	 * Concatenates the backlog chunks in arrival order; it holds at most 1000 chunks, so older
	 * output is absent.
	 */
	private String getContent() {
		
		StringBuffer sb = new StringBuffer();
		
		for (String i : backLog)
			sb.append(i);
		
		return sb.toString();
	}

	final void btSendActionPerformed() {
		
		sendByMail();
	}

	public void sendByMail() {
		
		 Desktop desktop = Desktop.getDesktop();

        String c = getContent();
        String url;
		try {
			// URLEncoder turns spaces into '+', which a mailto body would show literally, so each
			// '+' becomes %20; a real plus was already encoded as %2B and is untouched.
			url = "mailto:bugs@support.example?subject=NeoTrackGW%20Console%20Log&body=" + URLEncoder.encode(c,"UTF-8").replace("+","%20");
		} catch (UnsupportedEncodingException e2) {
			return;
		}

        try {
			desktop.mail(URI.create(url));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	final void btClearActionPerformed() {
		
		clear();
	}
	public void clear() {
		
		backLog.clear();
		
		try {
			// Removing from 0 to the document length empties the pane; the pending buffer is reset
			// too so stale text is not shown later.
			consoleView.getDocument().remove(0,consoleView.getDocument().getLength());
		} catch (BadLocationException ble) {}
		
		consoleText.setLength(0);
		
	}

	private JScrollPane scrollPane1;
	private JTextPane consoleView;
	private JPanel panel1;
	private JButton btCopy;
	private JButton btSend;
	private JButton btClear;
	
	private void initComponents() {
		
		ResourceBundle $ = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

		scrollPane1 = new JScrollPane();
		consoleView = new JTextPane();
		panel1 = new JPanel();
		btCopy = new JButton();
		btSend = new JButton();
		btClear = new JButton();

		//======== this ========
		setTitle($.getString("ConsoleWindow.this.title"));
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());
		((GridBagLayout)contentPane.getLayout()).columnWidths = new int[2];
		((GridBagLayout)contentPane.getLayout()).rowHeights = new int[3];
		((GridBagLayout)contentPane.getLayout()).columnWeights = new double[]{1.0, 1.0E-4};
		((GridBagLayout)contentPane.getLayout()).rowWeights = new double[]{1.0, 0.0, 1.0E-4};

		//======== scrollPane1 ========
		{

			//---- consoleView ----
			consoleView.setEditable(false);
			scrollPane1.setViewportView(consoleView);
		}
		contentPane.add(scrollPane1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

		//======== panel1 ========
		{
			panel1.setLayout(new FlowLayout());

			//---- btCopy ----
			btCopy.setText($.getString("ConsoleWindow.btCopy.text"));
			btCopy.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btCopyActionPerformed();
				}
			});
			panel1.add(btCopy);

			//---- btSend ----
			btSend.setText($.getString("ConsoleWindow.btSend.text"));
			btSend.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btSendActionPerformed();
				}
			});
			panel1.add(btSend);

			//---- btClear ----
			btClear.setText($.getString("ConsoleWindow.btClear.text"));
			btClear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					btClearActionPerformed();
				}
			});
			panel1.add(btClear);
		}
		contentPane.add(panel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		setSize(660, 410);
		setLocationRelativeTo(getOwner());
		
		TXAttr.addAttribute(StyleConstants.Foreground, Color.blue);
		TXAutoAttr.addAttribute(StyleConstants.Foreground, new Color(0,128,0));
		RXErrAttr.addAttribute(StyleConstants.Foreground, Color.red);
	}
	
	private void consoleUpdate(AttributeSet atr) {

		// Nothing is pending, so no empty chunk enters the backlog and no scroll happens.
		if (consoleText.length()<=0) return;

			try {
				String text = consoleText.toString();
				backLog.add(text);
				// Once a 1001st chunk is added, the oldest is dropped, keeping the size at 1000.
				if (backLog.size() > 1000) backLog.remove(0);
				consoleView.getDocument().insertString(consoleView.getDocument().getLength(), text, atr);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		
			
			
		// A fresh buffer so the next chunk starts empty.
		consoleText = new StringBuffer();
		
		if (autoscroll) {
			// A 1x1 rectangle on the pane's last pixel row; for a pane 800 high it sits at y 799,
			// and scrolling to it brings the end into view.
			Rectangle r = consoleView.getBounds();
			r.y = r.height-1;
			r.height = 1;
			r.x = 0;
			r.width = 1;
			try {		
				consoleView.scrollRectToVisible(r);
			} catch (Exception ignore) {}
		}
	}


	/**
	 * Appends the chunk in the colour for its stream and echoes it; calls from other threads are
	 * queued in order and re-enter here on the event thread.
	 */
	public void consoleReceiveRaw(final String s, final boolean isError) {
		// Output of any thread lands in the window on the event thread: a text update from
		// another thread could deadlock with the window's own painting.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					consoleReceiveRaw(s, isError);
				}
			});
			return;
		}
			consoleText.append(s);
			consoleUpdate(isError?RXErrAttr:RXAttr);
			if (sysout != null)
				sysout.print(s);
	}

	/**
	 * Collects written bytes until flush; one instance backs each of the window's two streams.
	 */
	public static class ConsoleStream extends ByteArrayOutputStream {

		private ConsoleWindow w;
		
		private boolean isError;

		public ConsoleStream(ConsoleWindow window, boolean isError) {
			super();
			this.w = window;
			this.isError = isError;
		}
		
		@Override
		public void flush() throws IOException {

			// toString decodes with the platform default charset; reset afterwards makes the next
			// flush carry only bytes written since.
			w.consoleReceiveRaw(toString(),isError);
			reset();
		}


	}
}
