package com.sun.jna.z.a.modules;

import net.minecraft.item.ItemStack;

/**
 * A queued hotbar item: its slot and its stack.
 */
public class HotbarItem {
    public final int slot;
    public final ItemStack stack;

    public HotbarItem(int slot, ItemStack stack) {
        this.slot = slot;
        this.stack = stack;
    }
}
