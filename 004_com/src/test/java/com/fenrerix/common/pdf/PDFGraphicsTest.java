package com.fenrerix.common.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pages drawn through PDFGraphics, read back by Ghostscript: as text, and as an image.
 */
class PDFGraphicsTest {

	@TempDir
	Path dir;

	/** Runs gs on the PDF with the given device; returns its output file */
	File gs(File pdf, String device, String out) throws Exception {
		File res = dir.resolve(out).toFile();
		Process p = new ProcessBuilder("gs", "-q", "-dNOPAUSE", "-dBATCH", "-dSAFER", "-sDEVICE=" + device, "-r72",
				"-sOutputFile=" + res, pdf.toString()).redirectErrorStream(true).start();
		String log = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), log);
		return res;
	}

	File write(PDFGenerator gen) throws Exception {
		File pdf = dir.resolve("out.pdf").toFile();
		try (Writer w = new java.io.OutputStreamWriter(new FileOutputStream(pdf), StandardCharsets.ISO_8859_1)) {
			w.write(gen.getPdf());
		}
		return pdf;
	}

	@Test
	void aPrintedTableReadsBackAsText() throws Exception {
		PDFGenerator gen = new PDFGenerator(new PageFormat(), new StringWriter());
		JTable table = new JTable(new Object[][] { { "Paris", "48.8566" }, { "Zürich (CH)", "47.3769" } },
				new Object[] { "City", "Latitude" });
		table.setSize(300, 100);
		table.getTableHeader().setSize(300, 20);
		gen.print(table.getPrintable(JTable.PrintMode.FIT_WIDTH, null, null), 0, 0);
		String text = new String(Files.readAllBytes(gs(write(gen), "txtwrite", "out.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("Paris"), text);
		assertTrue(text.contains("48.8566"), text);
		assertTrue(text.contains("Zürich (CH)"), text);
	}

	@Test
	void shapesImagesAndClipsLandWhereDrawn() throws Exception {
		PDFGenerator gen = new PDFGenerator(new PageFormat(), new StringWriter());
		Graphics2D g = gen.newPage(200, 100);
		g.setColor(Color.RED);
		g.fillRect(10, 10, 30, 20);
		// a translated child, clipped to the left half of its rectangle
		Graphics2D child = (Graphics2D) g.create();
		child.translate(100, 50);
		child.clipRect(0, 0, 20, 40);
		child.setColor(Color.BLUE);
		child.fillRect(0, 0, 40, 40);
		child.dispose();
		BufferedImage green = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		Graphics2D gi = green.createGraphics();
		gi.setColor(Color.GREEN);
		gi.fillRect(0, 0, 4, 4);
		gi.dispose();
		g.drawImage(green, 50, 60, 20, 20, null);
		assertEquals(new Rectangle(0, 0, 200, 100), g.getDeviceConfiguration().getBounds());

		BufferedImage page = ImageIO.read(gs(write(gen), "png16m", "out.png"));
		assertEquals(Color.RED.getRGB(), page.getRGB(25, 20));
		assertEquals(Color.BLUE.getRGB(), page.getRGB(110, 70));
		assertEquals(Color.WHITE.getRGB(), page.getRGB(130, 70));
		assertEquals(Color.GREEN.getRGB(), page.getRGB(60, 70));
		assertEquals(Color.WHITE.getRGB(), page.getRGB(25, 50));
	}

	@Test
	void theXrefTablePointsAtEachObject() throws Exception {
		PDFGenerator gen = new PDFGenerator(new PageFormat(), new StringWriter());
		gen.newPage(200, 100).drawString("one", 10, 10);
		gen.newPage(200, 100).drawString("two", 10, 10);
		String pdf = gen.getPdf();
		String[] lines = pdf.substring(pdf.lastIndexOf("\r\nxref\r\n") + 2).split("\r\n");
		int start = Integer.parseInt(pdf.substring(pdf.lastIndexOf("startxref") + 11).split("\r\n")[0]);
		assertTrue(pdf.startsWith("xref", start), "startxref " + start);
		int count = Integer.parseInt(lines[1].split(" ")[1]);
		assertTrue(pdf.contains("/Size " + count + "\r\n"), pdf);
		for (int id = 1; id < count; id++) {
			int offset = Integer.parseInt(lines[2 + id].substring(0, 10));
			assertTrue(pdf.startsWith(id + " 0 obj", offset), "object " + id + " at " + offset);
		}
	}
}
