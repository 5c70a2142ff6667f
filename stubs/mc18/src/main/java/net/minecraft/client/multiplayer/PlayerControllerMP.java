// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.multiplayer;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemFishingRod;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/** Uses the held item; a fishing rod casts or reels in its hook. */
public class PlayerControllerMP {
	public int uses;

	public boolean func_78769_a(EntityPlayer player, World world, ItemStack stack) {
		if (stack == null) {
			return false;
		}
		uses++;
		if (stack.func_77973_b() instanceof ItemFishingRod) {
			player.field_71104_cf = player.field_71104_cf == null ? new net.minecraft.entity.projectile.EntityFishHook() : null;
		}
		return true;
	}
}
