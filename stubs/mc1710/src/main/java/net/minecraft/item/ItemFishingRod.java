// Stand-in of Minecraft 1.7.10's fishing rod (host program, not rebuilt): casts a hook into the world, or reels it in.
package net.minecraft.item;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityFishHook;
import net.minecraft.world.World;

public class ItemFishingRod extends Item {
    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        if (player.field_71104_cf != null) {
            world.field_72996_f.remove(player.field_71104_cf);
            player.field_71104_cf = null;
        } else {
            player.field_71104_cf = new EntityFishHook(player);
            world.field_72996_f.add(player.field_71104_cf);
        }
        return stack;
    }
}
