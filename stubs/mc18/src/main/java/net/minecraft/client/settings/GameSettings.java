// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.settings;

public class GameSettings {
	/** The use-item key: the right mouse button (-100 + 1). */
	public KeyBinding field_74313_G = new KeyBinding(-99);
	/** 0 first person, 1 third person back, 2 third person front. */
	public int field_74320_O;
}
