package com.sun.jna.z.a.e;

/** A module's worker: a() runs the module's h() on a new thread, kept in a. */
public class ModuleWorker {
    public Thread a;
    private final ModuleBase module;

    public ModuleWorker(ModuleBase module) {
        this.module = module;
    }

    public void a() {
        a = new Thread(module::h);
        a.setDaemon(true);
        a.start();
    }
}
