// Stand-in of Forge's event while the in-game overlay is drawn, for Minecraft 1.7.10 (host program, not rebuilt).
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

public class RenderGameOverlayEvent extends Event {
    public final float partialTicks;

    public RenderGameOverlayEvent(float partialTicks) {
        this.partialTicks = partialTicks;
    }
}
