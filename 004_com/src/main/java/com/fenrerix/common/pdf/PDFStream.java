/*
 * PDF stream object whose data is written through getOutputStream into a memory buffer, deflated
 * when requested. output closes that data stream and sets /Length and /Filter. writeStream then
 * emits the buffer, as lowercase hex when deflated so the document stays ASCII text.
 */
package com.fenrerix.common.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.zip.DeflaterOutputStream;

public class PDFStream extends PDFObject {
  private static byte[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  public static String getHexString(byte[] bytes)
      throws UnsupportedEncodingException {
    byte[] bytesWriter = new byte[2 * bytes.length];
    int bytesCount = 0;
    for (byte b : bytes) {
      int ival = b & 0xFF;
      bytesWriter[bytesCount++] = HEX_DIGITS[ival >>> 4];
      bytesWriter[bytesCount++] = HEX_DIGITS[ival & 0xF];
    }
    return new String(bytesWriter, "ASCII");
  }

  @Override
  public void output(PrintWriter out) throws IOException {
    // Closing first makes the deflater flush its last block so the buffer size is final; hex
    // doubles it, so 100 compressed bytes give /Length 200.
    this.out.close();
    if (this.out instanceof DeflaterOutputStream) {
      entries.put("/Filter", "[/ASCIIHexDecode /FlateDecode]");
      entries.put("/Length", (buffer.size() << 1) + "");
    } else {
      entries.put("/Length", buffer.size() + "");
    }
    super.output(out);
  }

  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  /**
   * This field is the data sink; in output and writeStream the parameter also named out is the
   * document writer.
   */
  private OutputStream out = buffer;
  
  public PDFStream(PDFContainer container, boolean flate) {
    super(container);
    if (flate) {
      out = new DeflaterOutputStream(buffer);
    }
  }

  @Override
  protected void writeStream(PrintWriter out) throws IOException {
    out.print("stream\r\n");
    this.out.flush();
    if (this.out instanceof DeflaterOutputStream) {
      out.print(getHexString(buffer.toByteArray()));
    } else {
      out.print(new String(buffer.toByteArray()));
    }
    out.print("\r\nendstream\r\n");
    this.out.close();
  }

  public OutputStream getOutputStream() {
    return out;
  }
}
