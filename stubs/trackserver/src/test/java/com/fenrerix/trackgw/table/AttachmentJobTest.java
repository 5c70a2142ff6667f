package com.fenrerix.trackgw.table;

import static com.fenrerix.trackgw.ClientRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import com.fenrerix.neotrack.dto.TDataFrame;
import com.fenrerix.swing.JSdrView;
import com.fenrerix.trackgw.attachments.JImageDisplayer;
import com.fenrerix.trackgw.attachments.JSoundPlayer;

/** A frame with three attachments, opened as a double click on its table row opens it. */
class AttachmentJobTest {

	@Test
	void imageSoundAndSdrShownTogether() throws Exception {
		start();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		// two seconds of 8 kHz PCM (Java's sound system reads no Ogg without a codec)
		ByteArrayOutputStream wav = new ByteArrayOutputStream();
		AudioFormat fmt = new AudioFormat(8000, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[32000]), fmt, 16000), AudioFileFormat.Type.WAVE, wav);
		// two run-length bits: 100 high, 50 low (command 1 in bits 20-23)
		byte[] rle = { 100, 0, 0x11, 50, 0, 0x10 };

		TDataFrame f = new TDataFrame();
		f.id = "9001";
		f.moduleId = "120";
		f.time = new Date();
		f.data = new HashMap<String, String>();
		f.data.put("Attachment.Count", "3");
		f.data.put("Attachment.1.Type", "image/png");
		f.data.put("Attachment.1.Content", Base64.getMimeEncoder().encodeToString(png.toByteArray()));
		f.data.put("Attachment.2.Type", "audio/ogg");
		f.data.put("Attachment.2.Content", Base64.getEncoder().encodeToString(wav.toByteArray()));
		f.data.put("Attachment.3.Type", "x-sdr/rle");
		f.data.put("Attachment.3.Content", Base64.getEncoder().encodeToString(rle));
		server.store.addFrame(f);

		RowInfo row = new RowInfo();
		row.mid = "120";
		row.tid = "9001";
		later(() -> ModuleTable.getInstance().displayAttachment(row));
		JOptionPane pane = shown(JOptionPane.class);
		JPanel view = edt(() -> (JPanel) pane.getMessage());
		edt(() -> {
			assertNotNull(find(view, JImageDisplayer.class));
			assertNotNull(find(view, JSoundPlayer.class));
			assertNotNull(find(view, JSdrView.class));
		});
		ok();
	}
}
