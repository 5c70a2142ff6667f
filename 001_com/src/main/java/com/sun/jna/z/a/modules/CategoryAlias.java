package com.sun.jna.z.a.modules;

/**
 * The module categories under the names AutoEat uses; each stands for the category of the same name in
 * com.sun.jna.z.a.d.ModuleCategory.
 */
public enum CategoryAlias {
    Utility
}
