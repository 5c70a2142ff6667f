package com.sun.jna.z.a.f;

/**
 * A timer: milliseconds since it was made or last reset.
 */
public class Stopwatch {
    private volatile long start = System.currentTimeMillis();

    /**
     * Restarts the timer.
     */
    public void reset() {
        this.start = System.currentTimeMillis();
    }

    /**
     * Milliseconds since the start.
     */
    public long elapsed() {
        return System.currentTimeMillis() - this.start;
    }

    /**
     * Whether at least the given milliseconds have passed since the start.
     */
    public boolean hasPassed(long millis) {
        return this.elapsed() >= millis;
    }
}
