package com.sun.jna.z.a.d;

/**
 * The module categories.
 */
public enum b {
    Utility, Render, Combat
}
