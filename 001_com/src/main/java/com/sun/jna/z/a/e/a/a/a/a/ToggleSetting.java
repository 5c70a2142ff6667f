package com.sun.jna.z.a.e.a.a.a.a;

/**
 * An on/off setting.
 */
public abstract class ToggleSetting extends Setting {
    protected ToggleSetting(String name) {
        super(name);
    }

    /**
     * Whether the setting is on.
     */
    public abstract boolean isOn();
}
