// Stand-in of Forge's main class for Minecraft 1.7.10 (host program, not rebuilt): Forge's event bus.
package net.minecraftforge.common;

import cpw.mods.fml.common.eventhandler.EventBus;

public class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();
}
