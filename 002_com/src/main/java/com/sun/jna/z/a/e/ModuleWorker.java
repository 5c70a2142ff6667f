package com.sun.jna.z.a.e;

/** A module's worker: start() runs the module's work() on a new thread, kept in thread. */
public class ModuleWorker {
    public Thread thread;
    private final ModuleBase module;

    public ModuleWorker(ModuleBase module) {
        this.module = module;
    }

    public void start() {
        thread = new Thread(module::work);
        thread.setDaemon(true);
        thread.start();
    }
}
