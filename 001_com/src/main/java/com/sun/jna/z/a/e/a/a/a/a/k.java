package com.sun.jna.z.a.e.a.a.a.a;

/**
 * A module setting: its name.
 */
public abstract class k {
    protected final String name;

    protected k(String name) {
        this.name = name;
    }
}
