// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer.vertex;

public class DefaultVertexFormats {
	/** The item format: position, colour, texture, normal. */
	public static final VertexFormat field_176599_b = new VertexFormat();
}
