// Stand-in of Minecraft 1.7.10's item (host program, not rebuilt): a plain item does nothing when used.
package net.minecraft.item;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class Item {
    /** Right-click use; returns what is left of the stack. */
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        return stack;
    }
}
