// Stand-in of Minecraft 1.7.10's player inventory container (host program, not rebuilt): slots 0-8 crafting
// and armour (empty here), 9-35 the main inventory, 36-44 the hotbar.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.InventoryPlayer;

public class Container {
    public int field_75152_c;
    public List<Slot> field_75151_b = new ArrayList<>();

    public Container(InventoryPlayer inventory) {
        for (int i = 0; i < 9; i++) {
            field_75151_b.add(new Slot(null, i));
        }
        for (int i = 9; i < 36; i++) {
            field_75151_b.add(new Slot(inventory, i));
        }
        for (int i = 0; i < 9; i++) {
            field_75151_b.add(new Slot(inventory, i));
        }
    }
}
