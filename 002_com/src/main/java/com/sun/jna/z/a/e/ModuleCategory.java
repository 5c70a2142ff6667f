package com.sun.jna.z.a.e;

public enum ModuleCategory {
    Utility, Render
}
