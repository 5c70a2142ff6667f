package com.sun.jna.fontrender;

/** A stopwatch: reset() restarts it, elapsed() is the time since in ms, hasPassed(ms) tells whether that much has passed. */
public class Stopwatch {
    private volatile long start = System.currentTimeMillis();

    public void reset() {
        start = System.currentTimeMillis();
    }

    public long elapsed() {
        return System.currentTimeMillis() - start;
    }

    public boolean hasPassed(long ms) {
        return elapsed() >= ms;
    }
}
