package com.sun.jna.z.a.e.a.a.a.a;

/**
 * A number setting.
 */
public abstract class NumberSetting extends Setting {
    protected NumberSetting(String name) {
        super(name);
    }

    /**
     * The value.
     */
    public abstract double getValue();
}
