package com.sun.jna.z.a.d;

/**
 * A module's worker: a thread running the module's work().
 */
public class ModuleWorker {
    /**
     * The running thread; the module drops it when it stops its worker.
     */
    public Thread thread;
    private final ModuleBase module;

    public ModuleWorker(ModuleBase module) {
        this.module = module;
    }

    /**
     * Starts the worker thread.
     */
    public void start() {
        this.thread = new Thread(this.module::work);
        this.thread.setDaemon(true);
        this.thread.start();
    }
}
