// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer.block.model;

/** Four vertices of x, y, z, u, v, and a tint layer (-1 for none). */
public class BakedQuad {
	public final double[][] vertices;
	private final int tintIndex;

	public BakedQuad(double[][] vertices, int tintIndex) {
		this.vertices = vertices;
		this.tintIndex = tintIndex;
	}

	public boolean func_178212_b() {
		return tintIndex != -1;
	}

	public int func_178211_c() {
		return tintIndex;
	}
}
