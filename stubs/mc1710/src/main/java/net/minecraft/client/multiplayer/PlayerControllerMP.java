// Stand-in of Minecraft 1.7.10's player controller (host program, not rebuilt): using an item and
// shift-clicking a container slot act on the player's inventory.
package net.minecraft.client.multiplayer;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class PlayerControllerMP {
    /** Uses the held item; what is left of it goes back into the selected hotbar slot. */
    public boolean func_78769_a(EntityPlayer player, World world, ItemStack stack) {
        if (stack == null) {
            return false;
        }
        ItemStack result = stack.func_77973_b().func_77659_a(stack, world, player);
        InventoryPlayer inventory = player.field_71071_by;
        inventory.field_70462_a[inventory.field_70461_c] = result == null || result.field_77994_a <= 0 ? null : result;
        return true;
    }

    /** A click in the open container; mode 1 (shift-click) moves the slot's stack between inventory and hotbar. */
    public ItemStack func_78753_a(int windowId, int slotId, int button, int mode, EntityPlayer player) {
        if (mode != 1 || player.field_71070_bA == null || player.field_71070_bA.field_75152_c != windowId) {
            return null;
        }
        Slot slot = player.field_71070_bA.field_75151_b.get(slotId);
        ItemStack stack = slot.func_75211_c();
        if (stack == null || slot.inventory == null) {
            return null;
        }
        ItemStack[] main = slot.inventory.field_70462_a;
        int from = slot.index < 9 ? 9 : 0;
        for (int i = from; i < from + (from == 0 ? 9 : 27); i++) {
            if (main[i] == null) {
                main[i] = stack;
                main[slot.index] = null;
                return stack;
            }
        }
        return null;
    }
}
