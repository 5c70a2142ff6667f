// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.entity.player;

import net.minecraft.item.ItemStack;

/** 36 main slots (0-8 the hotbar), 4 armour slots and the selected hotbar slot. */
public class InventoryPlayer {
	public ItemStack[] field_70462_a = new ItemStack[36];
	public ItemStack[] field_70460_b = new ItemStack[4];
	public int field_70461_c;
}
