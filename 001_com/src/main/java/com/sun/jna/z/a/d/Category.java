package com.sun.jna.z.a.d;

/**
 * The module categories.
 */
public enum Category {
    Utility, Render, Combat
}
