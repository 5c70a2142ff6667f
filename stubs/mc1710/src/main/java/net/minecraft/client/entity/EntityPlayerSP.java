// Stand-in of Minecraft 1.7.10's local player (host program, not rebuilt).
package net.minecraft.client.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;

public class EntityPlayerSP extends EntityPlayer {
    public EntityPlayerSP(String name) {
        super(name);
    }

    /** Closes the screen that is open. */
    public void func_71053_j() {
        Minecraft.func_71410_x().func_147108_a(null);
    }
}
