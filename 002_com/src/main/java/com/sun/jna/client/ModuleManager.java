package com.sun.jna.client;

import com.sun.jna.core.state.ModuleRegistry;
import com.sun.jna.modules.Module;

import java.util.Map;

/** The client's modules: the registry's map. */
public class ModuleManager {
    public final Map<String, Module> modules = ModuleRegistry.modules;
}
