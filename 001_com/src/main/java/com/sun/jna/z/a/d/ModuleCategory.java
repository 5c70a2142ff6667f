package com.sun.jna.z.a.d;

/**
 * The module categories.
 */
public enum ModuleCategory {
    Utility, Render, Combat
}
