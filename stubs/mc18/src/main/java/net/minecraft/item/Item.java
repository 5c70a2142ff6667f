// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.item;

public class Item {
	/** The tint of a layer; untinted items are white. */
	public int func_82790_a(ItemStack stack, int layer) {
		return 16777215;
	}
}
