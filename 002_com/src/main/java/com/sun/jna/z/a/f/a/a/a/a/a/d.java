package com.sun.jna.z.a.f.a.a.a.a.a;

/** An on/off setting, off unless given. */
public class d extends com.sun.jna.z.a.f.a.a.a.a.i {
    public d(String name) {
        this(name, false);
    }

    public d(String name, boolean enabled) {
        super(name, enabled);
    }
}
