// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.gui;

/** The chat box; 002 reaches its line method by reflection only. */
public class GuiNewChat {
}
