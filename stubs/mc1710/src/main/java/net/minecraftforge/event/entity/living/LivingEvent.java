// Stand-in of Forge's living-entity events for Minecraft 1.7.10 (host program, not rebuilt).
package net.minecraftforge.event.entity.living;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.entity.EntityLivingBase;

public class LivingEvent extends Event {
    public final EntityLivingBase entity;

    public LivingEvent(EntityLivingBase entity) {
        this.entity = entity;
    }

    /** Posted when a living entity updates, once a tick. */
    public static class LivingUpdateEvent extends LivingEvent {
        public LivingUpdateEvent(EntityLivingBase entity) {
            super(entity);
        }
    }
}
