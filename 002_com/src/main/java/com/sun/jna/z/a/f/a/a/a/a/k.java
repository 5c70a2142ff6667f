package com.sun.jna.z.a.f.a.a.a.a;

/** A module setting with its name. */
public abstract class k {
    public final String name;

    protected k(String name) {
        this.name = name;
    }
}
