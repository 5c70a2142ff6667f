// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraftforge.client;

/** Forge's client hooks; 002 reaches its model transform by reflection only. */
public class ForgeHooksClient {
}
