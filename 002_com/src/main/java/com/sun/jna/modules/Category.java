package com.sun.jna.modules;

/** Where a module is listed; None keeps it out of the module list. */
public enum Category {
    None, Utility, Render
}
