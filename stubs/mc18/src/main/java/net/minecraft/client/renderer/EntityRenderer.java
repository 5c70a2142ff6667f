// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer;

public class EntityRenderer {
	/** Red-cyan 3D mode. */
	public static boolean field_78517_a;
}
