package com.sun.jna.z.a.f.a.a.a.a;

/** Whether a number setting holds whole numbers or decimals. */
public enum NumberType {
    INTEGER, DECIMAL
}
