// Stand-in of Minecraft 1.7.10's player (host program, not rebuilt): name, inventory and its container, fishing hook.
package net.minecraft.entity.player;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.projectile.EntityFishHook;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;

public class EntityPlayer extends EntityLivingBase {
    private final String name;
    public InventoryPlayer field_71071_by = new InventoryPlayer();
    public Container field_71069_bz = new Container(field_71071_by);
    public Container field_71070_bA = field_71069_bz;
    public EntityFishHook field_71104_cf;

    public EntityPlayer(String name) {
        this.name = name;
        field_70131_O = 1.8F;
    }

    public String func_70005_c_() {
        return name;
    }

    /** Drops one item of the held stack, or the whole stack. */
    public void func_71040_bB(boolean wholeStack) {
        ItemStack[] main = field_71071_by.field_70462_a;
        int slot = field_71071_by.field_70461_c;
        if (main[slot] != null && (wholeStack || --main[slot].field_77994_a <= 0)) {
            main[slot] = null;
        }
    }
}
