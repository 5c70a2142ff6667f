/*
 * Builds a PDF 1.4 document as text. The constructor writes the header line and creates the
 * outline, page tree, catalog, resource and Helvetica font objects. Each newPage writes out the
 * previous page's content stream and page object and opens a new pair, and finish writes the
 * still-pending header objects and the xref trailer. All output goes through one counting writer
 * whose total, kept in PDFContainer, gives each object's xref offset.
 */
package com.fenrerix.common.pdf;

import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Vector;

public class PDFGenerator {
  private PDFObject catalog;
  private StringWriter stringWriter = null;
  private PrintWriter printWriter = null;

  private PDFObject pages;

  PDFResources resources;

  /**
   * Non-null exactly while a page is open, which finishContent and cancelLastPage both test.
   */
  PDFWriter contentWriter;
  private PDFStream contentStream;
  private Vector<PDFObject> pageList = new Vector<PDFObject>();

  public Hashtable<String, Integer> rcache = new Hashtable<String, Integer>();
  public Hashtable<Color, String> colorCache = new Hashtable<Color, String>();
  private MessageDigest digest = null;
  private PDFObject page;
  private PDFContainer container;

  private PageFormat pageFormat;

  public PDFGenerator(PageFormat pageFormat) {
    this(pageFormat,new StringWriter());
  }

  public PDFGenerator(PageFormat pageFormat, Writer out) {
    this.pageFormat=pageFormat;
    stringWriter = null;
    if (out instanceof StringWriter)
      stringWriter = (StringWriter) out;
    // Counts what is written, so that the xref table can give each object's offset.
    printWriter = new PrintWriter(new FilterWriter(out) {
      @Override
      public void write(int c) throws IOException {
        super.write(c);
        container.written++;
      }

      @Override
      public void write(char[] cbuf, int off, int len) throws IOException {
        super.write(cbuf, off, len);
        container.written += len;
      }

      @Override
      public void write(String str, int off, int len) throws IOException {
        super.write(str, off, len);
        container.written += len;
      }
    });

    try {
      digest = MessageDigest.getInstance("MD5");
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Must exist before makeHeader, whose first write already increments container.written.
    container=new PDFContainer();

    makeHeader();
  }

  public PDFContainer getContainer() {
    return container;
  }

  /**
   * Writes the open page's content stream, then its page object, and removes both from the pending
   * list so outputAll skips them; does nothing when no page is open.
   */
  private void finishContent() throws IOException {
    if (contentWriter == null)
      return;
    contentWriter.flush();
    contentWriter = null;
    container.output(printWriter, contentStream);
    contentStream = null;

    
    container.output(printWriter, page);
    page = null;
  }

  public PDFGraphics newPage(int width, int height) throws IOException {
    finishContent();

    contentStream = new PDFStream(container, true);
    contentWriter = new PDFWriter(new OutputStreamWriter(
        contentStream.getOutputStream()));

    // Ids share one counter: after the five header objects, the first page's stream gets 6 and the
    // page gets 7.
    page = new PDFObject(container);
    page.put("/Type", "/Page");
    page.put("/Parent", pages.getRef());
    page.put("/MediaBox", "[0 0 " + width + " " + height + "]");

    page.put("/Contents", contentStream.getRef());

    page.put("/Resources", resources.getRef());

    pageList.add(page);
    PDFGraphics graphics=new PDFGraphics(this);
    
    graphics.init(width, height);
    
    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    return graphics;
  }

  /**
   * If the last page is still open, its stream and page object are dropped unwritten and their ids
   * become free xref entries; pageList must not be empty.
   */
  public void cancelLastPage() {
    if (contentWriter != null) {
      contentWriter = null;
      container.remove(contentStream);
      contentStream = null;
      container.remove(page);
      page = null;
    }
    pageList.remove(pageList.size() - 1);
  }

  public void toFile(File f) {
    String pdf = getPdf();
    try {
      byte[] data = pdf.getBytes();
      try (FileOutputStream out = new FileOutputStream(f)) {
        out.write(data, 0, data.length);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Kids and Count can still be set because the pages object stays pending until outputAll; pages
   * 7 and 9 give [ 7 0 R 9 0 R ] and a count of 2.
   */
  public void finish() throws IOException {
    finishContent();

    String kids = " ";
    for (PDFObject page : pageList)
      kids += page.getRef() + " ";
    pages.put("/Kids", "[" + kids + "]");

    pages.put("/Count", "" + pageList.size());

    try {
      container.outputAll(printWriter);
    } catch (IOException e) {
      e.printStackTrace();
    }

    makeTrailer();
  }

  /**
   * Any exception, including a target writer that is not a StringWriter, yields null.
   */
  public String getPdf() {
    try {
      finish();
      return stringWriter.toString();
    } catch (Exception e) {
      return null;
    }
  }

  private void makeTrailer() {
    // This is one past the highest id used, which equals the xref count including object 0. Five
    // header objects plus two pages of two objects each give 10. An id never written (a cancelled
    // page) is a free entry.
    int count = container.allocateId();
    // Taken before the xref is appended, so startxref points at the xref keyword.
    long start = container.written;
    StringBuilder xref = new StringBuilder("xref\r\n0 " + count + "\r\n0000000000 65535 f\r\n");
    for (int id = 1; id < count; id++) {
      Long offset = container.offsets.get(id);
      // An offset of 10 becomes 0000000010 00000 n.
      xref.append(offset == null ? "0000000000 65535 f\r\n" : String.format("%010d 00000 n\r\n", offset));
    }
    printWriter.append(xref + "trailer\r\n<< /Size " + count + "\r\n/Root "
        + catalog.getRef() + "\r\n>>\r\nstartxref\r\n" + start + "\r\n%%EOF");

  }

  private void makeHeader() {
    // These ten characters put the first written object at offset 10.
    printWriter.append("%PDF-1.4\r\n");

    PDFObject outlines = new PDFObject(container);
    outlines.put("/Type", "/Outlines");
    outlines.put("/Count", "0");

    pages = new PDFObject(container);
    pages.put("/Type", "/Pages");

    catalog = new PDFObject(container);
    catalog.put("/Type", "/Catalog");
    catalog.put("/Outlines", outlines.getRef());
    catalog.put("/Pages", pages.getRef());

    resources = new PDFResources(container);

    PDFObject font = new PDFObject(container);
    font.put("/Type", "/Font");
    font.put("/Subtype", "/Type1");
    font.put("/Name", "/F1");
    font.put("/BaseFont", "/Helvetica");

    font.put("/Encoding", "/WinAnsiEncoding");
    resources.addResource("/F1", font);
  }

  /**
   * Opens each page before asking the Printable. On NO_SUCH_PAGE the new page is cancelled and the
   * loop stops, so a three-page Printable draws indexes 0 to 2 and drops the page opened for index
   * 3.
   */
  public void print(Printable printable, int pageStart, int pageEnd)
      throws PrinterException, IOException {
    PageFormat format = pageFormat;
    for (int i = pageStart; i <= pageEnd; i++) {
      int res = printable.print(newPage((int) format.getWidth(),(int) format.getHeight()), format, i);
      if (res == Printable.NO_SUCH_PAGE) {
        cancelLastPage();
        break;
      }
    }
  }

  public void print(Printable printable) throws PrinterException, IOException {
    print(printable, 0, Integer.MAX_VALUE);
  }

  public PDFGraphics newPage() throws IOException {
    PageFormat format = pageFormat;
    return newPage((int)format.getWidth(),(int) format.getHeight());
  }

  /**
   * Writes the object at once and records its offset; an IOException is ignored.
   */
  public void output(PDFObject catalog) {
    try {
      container.output(printWriter, catalog);
    } catch (IOException e) {
    }
  }

  /**
   * OR-ing 0x100 forces three hex digits so the last two keep a leading zero: byte 0x0A gives 10a,
   * then 0a.
   */
  static String from_hex(byte[] data, int offset, int length) {
    StringBuffer res = new StringBuffer();
    for (int i = 0; i < length; i++)
      res.append((Integer.toHexString(data[i + offset] & 0xFF | 0x100))
          .substring(1, 3));
    return res.toString();
  }

  /**
   * Synchronized because the one MessageDigest keeps state between calls; its 16 MD5 bytes become
   * 32 hex characters.
   */
  public synchronized String getHash(byte[] data) {
    return from_hex(digest.digest(data), 0, 16);
  }
}
