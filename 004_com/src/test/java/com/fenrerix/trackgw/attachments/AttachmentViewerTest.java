package com.fenrerix.trackgw.attachments;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class AttachmentViewerTest {

	@Test
	void everyAttachmentIsShownAndNoneGivesNoView() {
		AttachmentViewer v = new AttachmentViewer();
		assertNull(v.getView());
		v.addAttachement("text/plain", "first".getBytes(StandardCharsets.UTF_8));
		v.addAttachement("text/plain", "second".getBytes(StandardCharsets.UTF_8));
		v.addAttachement("application/unknown", new byte[1]);
		JPanel p = v.getView();
		assertEquals(2, p.getComponentCount());
	}
}
