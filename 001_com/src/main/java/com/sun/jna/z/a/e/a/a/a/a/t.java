package com.sun.jna.z.a.e.a.a.a.a;

/**
 * A number setting.
 */
public abstract class t extends k {
    protected t(String name) {
        super(name);
    }

    /**
     * The value.
     */
    public abstract double a_3();
}
