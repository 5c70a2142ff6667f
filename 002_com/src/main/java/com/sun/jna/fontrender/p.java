package com.sun.jna.fontrender;

/** A stopwatch: c() restarts it, d() is the time since in ms, a(ms) tells whether that much has passed. */
public class p {
    private volatile long start = System.currentTimeMillis();

    public void c() {
        start = System.currentTimeMillis();
    }

    public long d() {
        return System.currentTimeMillis() - start;
    }

    public boolean a(long ms) {
        return d() >= ms;
    }
}
