// Stand-in of Forge's event after the world is drawn, for Minecraft 1.7.10 (host program, not rebuilt).
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

public class RenderWorldLastEvent extends Event {
    public final float partialTicks;

    public RenderWorldLastEvent(float partialTicks) {
        this.partialTicks = partialTicks;
    }
}
