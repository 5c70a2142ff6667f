/*
 * BufferedWriter whose write(String) keeps the first IOException instead of throwing it and skips
 * later writes. It rethrows that exception from flush or close, so drawing code need not handle
 * errors on each call.
 */
package com.fenrerix.common.pdf;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

public class PDFWriter extends BufferedWriter {

  private IOException error;

  @Override
  public void write(String s) {
    if (error!=null) return;
    try {
      super.write(s);
    } catch (IOException e) {
      error=e;
    }
  }

  @Override
  public void flush() throws IOException {
    if (error!=null) throw error;
    super.flush();
  }

  @Override
  public void close() throws IOException {
    super.close();
    if (error!=null) throw error;
  }

  public PDFWriter(Writer out) {
    super(out);
  }

}
