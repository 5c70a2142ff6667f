package com.sun.jna.z.a.f;

/**
 * A timer: milliseconds since it was made or last reset.
 */
public class m {
    private volatile long start = System.currentTimeMillis();

    /**
     * Restarts the timer.
     */
    public void c() {
        this.start = System.currentTimeMillis();
    }

    /**
     * Milliseconds since the start.
     */
    public long d() {
        return System.currentTimeMillis() - this.start;
    }

    /**
     * Whether at least the given milliseconds have passed since the start.
     */
    public boolean a(long millis) {
        return this.d() >= millis;
    }
}
