// Stand-in of Minecraft 1.7.10's fishing hook (host program, not rebuilt): the angler and what it has caught.
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public class EntityFishHook extends Entity {
    public final EntityPlayer angler;
    public Entity field_146043_c;

    public EntityFishHook(EntityPlayer angler) {
        this.angler = angler;
        field_70165_t = angler.field_70165_t;
        field_70163_u = angler.field_70163_u + angler.func_70047_e();
        field_70161_v = angler.field_70161_v;
    }
}
