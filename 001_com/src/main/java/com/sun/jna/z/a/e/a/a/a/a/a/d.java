package com.sun.jna.z.a.e.a.a.a.a.a;

import com.sun.jna.client.core.gui.screen.click.input.elements.TextElement;
import com.sun.jna.z.a.e.a.a.a.a.i;

/**
 * An on/off setting; the click GUI shows it as a switch.
 */
public class d extends i implements TextElement {
    private volatile boolean on;

    public d(String name) {
        this(name, false);
    }

    public d(String name, boolean on) {
        super(name);
        this.on = on;
    }

    @Override
    public boolean a_4() {
        return this.on;
    }

    @Override
    public String getText() {
        return this.name;
    }

    @Override
    public boolean isEnabled() {
        return this.on;
    }

    @Override
    public void setEnabled(boolean on) {
        this.on = on;
    }
}
