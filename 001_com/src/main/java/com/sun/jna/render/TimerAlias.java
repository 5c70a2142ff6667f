package com.sun.jna.render;

/**
 * The timer under the name AutoEat uses.
 */
public class TimerAlias extends com.sun.jna.z.a.f.Timer {
}
