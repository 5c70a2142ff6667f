/*
 * Renders the table into PDF pages through PDFGenerator. initialize shows the table in its own
 * frame so Swing lays it out, derives a width-fitting scale and a rows-per-page count that it
 * hands back through eFormat.chunkSize, and opens the generator. Each output call prints one page
 * of rows on the event thread, and outputMap draws an image on a new page. finish completes the
 * PDF, closes the file and disposes the frame.
 */
package com.fenrerix.trackgw.export;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.pdf.PDFGenerator;
import com.fenrerix.trackgw.table.ModuleTable;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class ExportPdf extends ExportEngine {
	
	private FileWriter fos;
	ModuleTable moduleTable;
	PDFGenerator pdf;
	
	private JFrame mainFrame;
	private int rowsPerPage;
	protected int rowCount;
	double scale;
	PageFormat pageFormat;

	@Override
	public boolean initialize(Object modtable, File destfile, ExportFormat eFormat) {
		try {
			fos = new FileWriter(destfile);

			moduleTable= (ModuleTable)modtable;
			JTable table= moduleTable.getTable();
			mainFrame = new JFrame();
			final JScrollPane pane= new JScrollPane(table);
			mainFrame.add(pane);
			mainFrame.pack();
			mainFrame.setVisible(true);
			mainFrame.toBack();
			pane.validate();
			pageFormat = new PageFormat();
			Paper paper= new Paper();
			// Leaves a 25-point margin on every side of the default paper size.
			paper.setImageableArea(25, 25, paper.getWidth()-50, paper.getHeight()-50);
			pageFormat.setPaper(paper);
			pageFormat.setOrientation(eFormat.pageOrientation);
			System.out.println("Page PDF height:"+(int)pageFormat.getImageableHeight()+" width:"+(int)pageFormat.getImageableWidth());
			double wtw= table.getColumnModel().getTotalColumnWidth();
			// The scale only ever shrinks the table: a 1000-pixel-wide table on a 562-point
			// imageable width gives 0.562.
			scale= (wtw < pageFormat.getImageableWidth() ? 1 : pageFormat.getImageableWidth() / wtw);
			double rowHeight= scale * table.getRowHeight();
			double headerHeight= scale * table.getTableHeader().getHeight();
			// Continuing that example, rows 16 high and a header 20 high scale to 8.992 and 11.24,
			// so with 742 points of height (742 - 11.24) / 8.992 = 81.27, truncated to 81 rows.
			rowsPerPage= (int) ((pageFormat.getImageableHeight() - headerHeight) / rowHeight);
			System.out.println("Scale factor: "+scale+" RH:"+rowHeight+" HH:"+headerHeight+" Max:"+rowsPerPage);
			eFormat.chunkSize= rowsPerPage;
			pdf= new PDFGenerator(pageFormat, fos);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean initialize(Object modtable, File destfile, ExportFormat eFormat, List<String> fields) {
		return initialize(modtable, destfile, eFormat);
	}
	
	@Override
	public void outputMap(BufferedImage bim) {
		try {
			Graphics2D g2d= pdf.newPage();
			GraphicsConfiguration gc= g2d.getDeviceConfiguration();
			int xoffs= 0, yoffs= 0, x2, y2;
			int height= bim.getHeight(), width= bim.getWidth();
			Rectangle rb = gc.getBounds();
			g2d.setClip(0, 0, rb.width, rb.height);
			// Fits the image inside the page bounds, keeping its aspect ratio, and centers it on
			// the spare axis. For example, a 1000x500 image on 500x700 bounds gives zw 1400, which
			// is too wide, so it is drawn 500 by 250 with yoffs 225.
			double zw= rb.height * (double)width / height, zh= rb.width * (double)height / width;
			if(zw > rb.width) { 
				zw= rb.width;
				yoffs= (int) ((rb.height - zh) / 2);
			} else {
				zh= rb.height;
				xoffs= (int) ((rb.width - zw) / 2);				
			}
			x2= xoffs + (int) (zw - 1);
			y2= yoffs + (int) (zh - 1);
			g2d.drawImage(bim, xoffs, yoffs, x2, y2, 0, 0, width - 1, height - 1, null);
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public int output(int maxRowsPage) {
		// This is a field rather than a local variable because the anonymous Runnable must assign
		// the final count.
		rowCount= maxRowsPage;
		try {
			SwingUtilities.invokeAndWait(
					new Runnable() {
						@Override
						public void run() {
							JTable table= moduleTable.getTable();
							table.getParent().validate();
							moduleTable.updateRowHeights(table);
							int headerHeight= table.getTableHeader().getHeight();
							// Turns the available page height back into unscaled table pixels,
							// then takes rows while they fit, since updateRowHeights can give rows
							// different heights.
							int ih= (int) ((pageFormat.getImageableHeight() - headerHeight) / scale);
							int numRow;
							for(numRow=0; numRow < rowCount; numRow++) {
								int rowHeight= table.getRowHeight(numRow);
								if(ih < rowHeight) break;
								ih-= rowHeight;
							}
							rowCount= numRow;
							Printable printable= table.getPrintable(JTable.PrintMode.FIT_WIDTH, null, null);
							try {
								pdf.print(printable, 0, 0);
							} catch(Exception e) {
								e.printStackTrace();
								// A print failure makes output report zero rows.
								rowCount= 0;
							}
						}
					}
				);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return rowCount;
	}
	
	@Override
	public boolean finish() {
		// The PDF is finished before its writer is closed, whether or not that succeeds.
		try (FileWriter writer = fos) {
			pdf.finish();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mainFrame.dispose();
		}
		return false;
	}

	@Override
	public String getName() { return bundle.getString("Export.Pdf.Title"); }
	
	@Override
	public Icon getIcon() {	return ImageLoader.createImageIcon("pdf.png"); }
	
	@Override
	public String getFileExtension() {	return "pdf"; }

	@Override
	public String getFileType() { return bundle.getString("Export.Pdf.File"); }
	
	/**
	 * initialize applies eFormat.pageOrientation to the page format.
	 */
	@Override
	public boolean isOrientable() {	return true; }
	
	@Override
	public boolean canExportMap() {	return true; }
	
	@Override
	public boolean canChooseColumns() {	return true; }
}
