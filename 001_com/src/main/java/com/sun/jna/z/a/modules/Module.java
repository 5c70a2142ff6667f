package com.sun.jna.z.a.modules;

import com.sun.jna.client.core.gui.screen.click.input.elements.Element;

import org.lwjgl.input.Keyboard;

/**
 * A module as the screens see it: name, category, colour, on/off, key and the setting elements shown below
 * its button.
 */
public abstract class Module {
    private final String name;
    private final ScreenListener category;
    private final int color;
    private volatile int key = Keyboard.KEY_NONE;
    private Element[] components = new Element[0];

    protected Module(String name, ScreenListener category, int color) {
        this.name = name;
        this.category = category;
        this.color = color;
    }

    public abstract boolean isEnabled();

    public abstract void toggle();

    public String getName() {
        return this.name;
    }

    public ScreenListener getCategory() {
        return this.category;
    }

    public int getColor() {
        return this.color;
    }

    public int getKey() {
        return this.key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public Element[] getComponents() {
        return this.components;
    }

    public void setComponents(Element[] components) {
        this.components = components;
    }
}
