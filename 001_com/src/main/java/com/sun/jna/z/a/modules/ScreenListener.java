package com.sun.jna.z.a.modules;

/**
 * A module's category as the screens see it; None keeps a module off the module list.
 */
public enum ScreenListener {
    None, Utility, Render, Combat
}
