package com.sun.jna.z.a.f.a.a.a.a;

import com.sun.jna.clickgui.widget.BooleanSetting;

import java.awt.Color;

/** An on/off setting; the click GUI flips it through BooleanSetting. */
public abstract class ToggleSetting extends Setting implements BooleanSetting {
    private volatile boolean enabled;

    protected ToggleSetting(String name, boolean enabled) {
        super(name);
        this.enabled = enabled;
    }

    public boolean isOn() {
        return enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Color getColor() {
        return enabled ? Color.GREEN : Color.GRAY;
    }
}
