package com.sun.jna.z.threads.input;

/**
 * The click GUI's switch for its other code paths; off.
 */
public class Flags {
    public static boolean active;
}
