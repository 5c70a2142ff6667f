package com.sun.jna.z.a.f.a.a.a.a;

/** A number setting. */
public abstract class NumberSetting extends Setting {
    protected NumberSetting(String name) {
        super(name);
    }

    public abstract double getValue();
}
