package com.sun.jna.z.a.modules;

import net.minecraft.item.ItemStack;

/**
 * A queued hotbar item: its slot and its stack.
 */
public class h {
    public final int a;
    public final ItemStack b;

    public h(int a, ItemStack b) {
        this.a = a;
        this.b = b;
    }
}
