package com.sun.jna.z.a.e.a.a.a.a;

/**
 * An on/off setting.
 */
public abstract class BooleanSetting extends Setting {
    protected BooleanSetting(String name) {
        super(name);
    }

    /**
     * Whether the setting is on.
     */
    public abstract boolean isOn();
}
