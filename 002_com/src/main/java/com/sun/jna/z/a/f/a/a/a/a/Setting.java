package com.sun.jna.z.a.f.a.a.a.a;

/** A module setting with its name. */
public abstract class Setting {
    public final String name;

    protected Setting(String name) {
        this.name = name;
    }
}
