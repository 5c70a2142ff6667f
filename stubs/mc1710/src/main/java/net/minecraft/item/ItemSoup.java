// Stand-in of Minecraft 1.7.10's soup (host program, not rebuilt): eaten, it leaves a bowl.
package net.minecraft.item;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class ItemSoup extends Item {
    public static final Item bowl = new Item();

    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        return new ItemStack(bowl, 1);
    }
}
