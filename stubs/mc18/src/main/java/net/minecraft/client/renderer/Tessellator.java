// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer;

public class Tessellator {
	private static final Tessellator instance = new Tessellator();
	private final WorldRenderer worldRenderer = new WorldRenderer();

	public static Tessellator func_178181_a() {
		return instance;
	}

	public WorldRenderer func_178180_c() {
		return worldRenderer;
	}

	public void func_78381_a() {
		worldRenderer.draw();
	}
}
