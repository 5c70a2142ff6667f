/*
 * A read-only HTML pane whose activated links open in the desktop's default browser. The
 * constructor registers a listener that forwards every hyperlink event to htmlHyperlinkUpdate,
 * which keeps only clicks and passes the link's URI to browse.
 */
package com.fenrerix.trackgw.support;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

// a JEditorPane with html clickable links
public class JClickableHtml extends JEditorPane {
	private static final long serialVersionUID = 1L;

	public JClickableHtml() {
		super();
		setContentType("text/html");
		setEditable(false);
		addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				htmlHyperlinkUpdate(e);
			}
		});
	}

	/**
	 * hyperlink clicked
	 * 
	 * @param e
	 *            event data
	 */
	final void htmlHyperlinkUpdate(HyperlinkEvent e) {
		// Hover events (ENTERED, EXITED) return here, so only a click opens a link.
		if (HyperlinkEvent.EventType.ACTIVATED != e.getEventType())
			return;

		try {
			String url = e.getURL().toString();
			browse(new URI(url));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * browse an external URL
	 * 
	 * @param uri
	 *            resource Uri
	 */
	private void browse(URI uri) {
		// Where Desktop is unsupported the click does nothing.
		if (Desktop.isDesktopSupported()) {
			Desktop dt = Desktop.getDesktop();
			try {
				dt.browse(uri);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
