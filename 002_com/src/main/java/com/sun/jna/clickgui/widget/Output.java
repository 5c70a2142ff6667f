package com.sun.jna.clickgui.widget;

import com.sun.jna.clickgui.layout.Layout;
import com.sun.jna.clickgui.listener.UpdateListener;
import com.sun.jna.clickgui.widget.impl.Element;

/**
 * A box in a panel of the click GUI: its text, its look, and the listener its clicks go to.
 * It is lit (isVisible) or not, and a box in a panel (isActive) opens and closes rows under it
 * (setActive sets, isHovered reads whether they are open).
 */
public class Output {
    private String text;
    public final Element look;
    public UpdateListener listener;
    Panel layout;
    public Layout[] layouts = new Layout[0];
    public int x, y, width = 80, height = 12;
    private volatile boolean lit, open;

    public Output(String text, Element look, UpdateListener listener) {
        this.text = text;
        this.look = look;
        this.listener = listener;
        look.owner = this;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isVisible() {
        return lit;
    }

    public void setVisible(boolean lit) {
        this.lit = lit;
    }

    public boolean isActive() {
        return layout != null;
    }

    public void setActive(boolean open) {
        this.open = open;
    }

    public boolean isHovered() {
        return open;
    }

    public Panel getLayout() {
        return layout;
    }

    public boolean contains(int mouseX, int mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
