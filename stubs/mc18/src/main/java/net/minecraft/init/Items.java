// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.init;

import net.minecraft.item.Item;

public class Items {
	/** The golden apple. */
	public static final Item field_151153_ao = new Item();
}
