// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import net.minecraft.util.StringUtils;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/** Text 9 pixels high, 6 per character, drawn as pixels at the GL raster position. */
public class FontRenderer {
	private static final int[] palette = { 0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
			0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF };
	private final Font font = new Font(Font.MONOSPACED, Font.PLAIN, 9);

	public int func_78256_a(String text) {
		return text == null ? 0 : StringUtils.func_76338_a(text).length() * 6;
	}

	/** The colour of a formatting code; white for any other character. */
	public int func_175064_b(char code) {
		int index = "0123456789abcdef".indexOf(Character.toLowerCase(code));
		return index < 0 ? 16777215 : palette[index];
	}

	public int func_175063_a(String text, float x, float y, int color) {
		return func_175065_a(text, x, y, color, true);
	}

	public int func_175065_a(String text, float x, float y, int color, boolean shadow) {
		if ((color & 0xFC000000) == 0) {
			color |= 0xFF000000;
		}
		if (shadow) {
			draw(text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
		}
		draw(text, x, y, color);
		return (int)x + func_78256_a(text) + (shadow ? 1 : 0);
	}

	private void draw(String text, float x, float y, int color) {
		String plain = StringUtils.func_76338_a(text);
		int width = Math.max(1, func_78256_a(plain));
		BufferedImage image = new BufferedImage(width, 9, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setFont(font);
		graphics.setColor(new Color(color, true));
		graphics.drawString(plain, 0, 8);
		graphics.dispose();
		ByteBuffer pixels = BufferUtils.createByteBuffer(width * 9 * 4);
		for (int row = 8; row >= 0; row--) {
			for (int column = 0; column < width; column++) {
				int argb = image.getRGB(column, row);
				pixels.put((byte)(argb >> 16)).put((byte)(argb >> 8)).put((byte)argb).put((byte)(argb >> 24));
			}
		}
		pixels.flip();
		GL11.glRasterPos2f(x, y + 9);
		GL11.glDrawPixels(width, 9, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
	}
}
