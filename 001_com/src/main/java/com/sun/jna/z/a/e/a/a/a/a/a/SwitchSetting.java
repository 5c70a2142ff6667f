package com.sun.jna.z.a.e.a.a.a.a.a;

import com.sun.jna.client.core.gui.screen.click.input.elements.TextElement;
import com.sun.jna.z.a.e.a.a.a.a.ToggleSetting;

/**
 * An on/off setting; the click GUI shows it as a switch.
 */
public class SwitchSetting extends ToggleSetting implements TextElement {
    private volatile boolean on;

    public SwitchSetting(String name) {
        this(name, false);
    }

    public SwitchSetting(String name, boolean on) {
        super(name);
        this.on = on;
    }

    @Override
    public boolean isOn() {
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
