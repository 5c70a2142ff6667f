package com.fenrerix.common.pdf;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

public class PDFContainer {
    private int lastId = 0;
    private Vector<PDFObject> objects = new Vector<PDFObject>();
    /** Characters written so far, counted by the generator's writer; all of them are ASCII. */
    long written;
    /** Where each written object starts, by id, for the xref table. */
    Hashtable<Integer, Long> offsets = new Hashtable<Integer, Long>();

    public int allocateId() {
        return ++lastId;
    }

    public void add(PDFObject obj) {
        objects.add(obj);
    }

    /**
     * Writes every object still held, in the order they were added.
     */
    public void outputAll(PrintWriter out) throws IOException {
        for(PDFObject obj : objects) {
            offsets.put(obj.getId(), written);
            obj.output(out);
        }
    }

    /**
     * Writes root now and drops it from the list, so that outputAll does not write it a second
     * time.
     */
    public void output(PrintWriter out, PDFObject root) throws IOException {
        objects.remove(root);
        offsets.put(root.getId(), written);
        root.output(out);
    }

    public void remove(PDFObject obj) {
        objects.remove(obj);
    }
}
