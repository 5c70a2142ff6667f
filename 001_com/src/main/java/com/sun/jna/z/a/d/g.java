package com.sun.jna.z.a.d;

/**
 * A module's worker: a thread running the module's h() loop.
 */
public class g {
    /**
     * The running thread; the module drops it when it stops its worker.
     */
    public Thread a;
    private final c module;

    public g(c module) {
        this.module = module;
    }

    /**
     * Starts the worker thread.
     */
    public void a() {
        this.a = new Thread(this.module::h);
        this.a.setDaemon(true);
        this.a.start();
    }
}
