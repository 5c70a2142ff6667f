// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.item;

import net.minecraft.nbt.NBTTagList;

public class ItemStack {
	private final Item item;
	public NBTTagList enchantments;

	public ItemStack(Item item) {
		this.item = item;
	}

	public Item func_77973_b() {
		return item;
	}

	/** Glints when enchanted. */
	public boolean func_77962_s() {
		return enchantments != null && enchantments.func_74745_c() > 0;
	}

	public NBTTagList func_77986_q() {
		return enchantments;
	}
}
