// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer.tileentity;

import net.minecraft.item.ItemStack;

/** Draws items whose model is built in (chests, banners); this host has none. */
public class TileEntityItemStackRenderer {
	public static TileEntityItemStackRenderer field_147719_a = new TileEntityItemStackRenderer();

	public void func_179022_a(ItemStack stack) {
	}
}
