package com.sun.jna.z.a.f.a.a.a.a;

/** A number setting. */
public abstract class t extends k {
    protected t(String name) {
        super(name);
    }

    public abstract double a_3();
}
