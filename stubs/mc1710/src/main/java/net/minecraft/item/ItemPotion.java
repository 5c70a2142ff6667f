// Stand-in of Minecraft 1.7.10's potion (host program, not rebuilt): a list of effects; drunk, it is used up.
package net.minecraft.item;

import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class ItemPotion extends Item {
    private final List<Object> effects;

    public ItemPotion(List<Object> effects) {
        this.effects = effects;
    }

    /** The effects of a stack of this potion. */
    public List<Object> func_77832_l(ItemStack stack) {
        return effects;
    }

    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        stack.field_77994_a--;
        return stack;
    }
}
