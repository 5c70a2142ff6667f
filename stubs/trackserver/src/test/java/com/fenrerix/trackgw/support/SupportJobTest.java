package com.fenrerix.trackgw.support;

import static com.fenrerix.trackgw.ClientRun.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;

/** The support tab shows the server's news and downloads documents in the user's language. */
class SupportJobTest {

	@Test
	void newsShown() throws Exception {
		start();
		SupportGUI s = module(SupportGUI.class);
		open(SupportGUI.class, null);
		String news = server.store.getDocument(session, "sa.news.en").content;
		waitUntil("news", () -> find(s, JEditorPane.class, p -> p.getText().contains(news)) != null);
		waitUntil("downloads", () -> find(s, JEditorPane.class, p -> p.getText().contains("Firmware 2.1")) != null);
	}
}
