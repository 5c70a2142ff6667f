package com.sun.jna.core.state;

import com.sun.jna.modules.Module;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/** Every module by lower-case name. */
public class ModuleRegistry {
    public static final Map<String, Module> modules = new ConcurrentSkipListMap<>();

    public static void register(Module module) {
        modules.put(module.getName().toLowerCase(), module);
    }
}
