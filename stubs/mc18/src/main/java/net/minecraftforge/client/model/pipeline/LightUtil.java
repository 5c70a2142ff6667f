// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraftforge.client.model.pipeline;

import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.block.model.BakedQuad;

public class LightUtil {
	/** Adds the quad to the renderer in one colour. */
	public static void renderQuadColor(WorldRenderer renderer, BakedQuad quad, int argb) {
		renderer.putQuad(quad.vertices, argb);
	}
}
