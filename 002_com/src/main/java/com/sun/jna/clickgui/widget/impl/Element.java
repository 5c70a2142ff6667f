package com.sun.jna.clickgui.widget.impl;

import com.sun.jna.clickgui.render.frame.RenderHost;
import com.sun.jna.clickgui.widget.Output;

/** A piece of the click GUI or HUD; render() brings it up to date each frame. */
public class Element {
    public final String name;
    public RenderHost container;
    public Output owner;
    public int x, y, width = 80;
    private boolean visible = true;

    public Element() {
        this("");
    }

    public Element(String name) {
        this.name = name;
    }

    public void render() {
    }

    /** The screen or panel that draws it. */
    public RenderHost getContainer() {
        return container;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    /** Whether it is shown. */
    public boolean isModuleListVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
