// Stand-in of Minecraft 1.7.10's container slot (host program, not rebuilt): one place of an inventory.
package net.minecraft.inventory;

import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemStack;

public class Slot {
    public final InventoryPlayer inventory;
    public final int index;

    public Slot(InventoryPlayer inventory, int index) {
        this.inventory = inventory;
        this.index = index;
    }

    public ItemStack func_75211_c() {
        return inventory == null ? null : inventory.func_70301_a(index);
    }
}
