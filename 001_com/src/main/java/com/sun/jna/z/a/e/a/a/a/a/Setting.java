package com.sun.jna.z.a.e.a.a.a.a;

/**
 * A module setting: its name.
 */
public abstract class Setting {
    protected final String name;

    protected Setting(String name) {
        this.name = name;
    }
}
