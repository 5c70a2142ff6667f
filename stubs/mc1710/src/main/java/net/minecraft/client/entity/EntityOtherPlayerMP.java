// Stand-in of Minecraft 1.7.10's other players seen by the client (host program, not rebuilt).
package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayer;

public class EntityOtherPlayerMP extends EntityPlayer {
    public EntityOtherPlayerMP(String name) {
        super(name);
    }
}
