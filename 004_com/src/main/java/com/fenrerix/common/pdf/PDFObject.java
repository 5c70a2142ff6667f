/*
 * Represents one numbered PDF object. The constructor takes the next id from the PDFContainer and
 * queues the object there, and put collects raw dictionary entries. output writes them between obj
 * and endobj, with writeStream as a hook for subclasses to add stream data.
 */
package com.fenrerix.common.pdf;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Map;

public class PDFObject {
  private int id;
  Hashtable<String, String> entries = new Hashtable<String, String>();

  public void put(String key, String value) {
    entries.put(key, value);
  }

  public PDFObject(PDFContainer container) {
    id = container.allocateId();
    container.add(this);
  }

  public int getId() {
    return id;
  }

  /**
   * Values are written verbatim as PDF syntax, and the Hashtable's order decides the order of the
   * entries.
   */
  static public String makeDict(Hashtable<String, String> e) {
    StringBuffer res = new StringBuffer();
    res.append("<< ");
    for (Map.Entry<String, String> entry : e.entrySet())
      res.append(entry.getKey() + " " + entry.getValue() + "\r\n");
    res.append(">>\r\n");
    return res.toString();
  }

  public void output(PrintWriter out) throws IOException {
    out.print(id + " 0 obj\r\n");

    out.append(makeDict(entries));

    writeStream(out);

    out.print("endobj\r\n");
  }

  protected void writeStream(PrintWriter out) throws IOException {

  }

  public String getRef() {
    return id + " 0 R";
  }

  public String get(String key) {
    return entries.get(key);
  }

}
