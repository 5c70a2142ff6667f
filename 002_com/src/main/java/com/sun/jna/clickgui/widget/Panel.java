package com.sun.jna.clickgui.widget;

import com.sun.jna.clickgui.layout.Layout;
import com.sun.jna.clickgui.widget.impl.Element;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A column of boxes under a header. */
public class Panel {
    public final Element header;
    public int x, y;
    public final List<Output> rows = new CopyOnWriteArrayList<>();

    public Panel(Element header) {
        this.header = header;
    }

    public void add(Output row) {
        rows.add(row);
        row.layout = this;
        toggle();
    }

    /** Puts the row under the box, after the rows already open there. */
    public void place(Output box, Component row, Layout[] layouts) {
        if (rows.contains(row)) {
            return;
        }
        int index = rows.indexOf(box) + 1;
        while (index < rows.size() && rows.get(index) instanceof Component) {
            index++;
        }
        rows.add(index, row);
        row.layout = this;
        row.layouts = layouts;
    }

    public void remove(Component row) {
        rows.remove(row);
        row.layout = null;
    }

    /** Lays the rows out again, one under the other below the header. */
    public void toggle() {
        int top = y + 12;
        for (Output row : rows) {
            row.x = x;
            row.y = top;
            top += row.height;
        }
    }

    public Output at(int mouseX, int mouseY) {
        for (Output row : rows) {
            if (row.contains(mouseX, mouseY)) {
                return row;
            }
        }
        return null;
    }
}
