package com.sun.jna.z.a.modules;

/**
 * The module base under the names AutoEat uses.
 */
public abstract class ModuleBaseAlias extends com.sun.jna.z.a.d.ModuleBase {
    public ModuleBaseAlias(String name, CategoryAlias category, int color) {
        super(name, com.sun.jna.z.a.d.ModuleCategory.valueOf(category.name()), color);
    }
}
