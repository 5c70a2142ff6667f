package com.sun.jna.z.a.modules;

/**
 * The module base under the names AutoEat uses.
 */
public abstract class c extends com.sun.jna.z.a.d.c {
    public c(String name, b category, int color) {
        super(name, com.sun.jna.z.a.d.b.valueOf(category.name()), color);
    }
}
