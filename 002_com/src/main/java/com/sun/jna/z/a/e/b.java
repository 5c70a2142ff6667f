package com.sun.jna.z.a.e;

public enum b {
    Utility, Render
}
