package com.sun.jna.z.a.e.a.a.a.a;

/**
 * How a number setting counts: in whole numbers or in decimals.
 */
public enum NumberType {
    INTEGER, DECIMAL
}
