/*
 * Resource dictionary that groups referenced objects by their /Type and fills its own entries only
 * when written, so resources added after creation still appear.
 */
package com.fenrerix.common.pdf;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Map;

public class PDFResources extends PDFObject {

  public PDFResources(PDFContainer container) {
    super(container);
  }

  private Hashtable<String, Hashtable<String, String>> table = new Hashtable<String, Hashtable<String, String>>();

  @Override
  public void output(PrintWriter out) throws IOException {
    put("/ProcSet", "[/PDF /Text /ImageB /ImageC]");

    for (Map.Entry<String, Hashtable<String, String>> e : table.entrySet())
      put(e.getKey(), makeDict(e.getValue()));

    super.output(out);
  }

  /**
   * The object needs a /Type. The font object 5, with /Type /Font and key /F1, yields a /Font
   * entry holding the nested dictionary /F1 5 0 R.
   */
  public void addResource(String key, PDFObject obj) {
    String type = obj.get("/Type");

    Hashtable<String, String> rt = table.get(type);
    if (rt == null) {
      rt = new Hashtable<String, String>();
      table.put(type, rt);
    }
    rt.put(key, obj.getRef());
  }
}
