// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer.texture;

public class TextureUtil {
	/** The colour as seen through red-cyan glasses. */
	public static int func_177054_c(int rgb) {
		int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
		int red = (r * 30 + g * 59 + b * 11) / 100;
		int green = (r * 30 + g * 70) / 100;
		int blue = (r * 30 + b * 70) / 100;
		return rgb & 0xFF000000 | red << 16 | green << 8 | blue;
	}
}
