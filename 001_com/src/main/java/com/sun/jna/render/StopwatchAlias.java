package com.sun.jna.render;

/**
 * The timer under the name AutoEat uses.
 */
public class StopwatchAlias extends com.sun.jna.z.a.f.Stopwatch {
}
