// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureMap {
	/** The block and item atlas. */
	public static final ResourceLocation field_110575_b = new ResourceLocation("textures/atlas/blocks.png");
}
