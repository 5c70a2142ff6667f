// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/** A texture made from an image; uploaded to GL on first use. */
public class DynamicTexture implements ITextureObject {
	private final BufferedImage image;
	private int id = -1;
	private boolean blur, lastBlur;

	public DynamicTexture(BufferedImage image) {
		this.image = image;
	}

	@Override
	public int getGlTextureId() {
		if (id == -1) {
			int width = image.getWidth(), height = image.getHeight();
			ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 4);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int argb = image.getRGB(x, y);
					pixels.put((byte)(argb >> 16)).put((byte)(argb >> 8)).put((byte)argb).put((byte)(argb >> 24));
				}
			}
			pixels.flip();
			id = GL11.glGenTextures();
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
			GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
			applyFilter();
		}
		return id;
	}

	@Override
	public void func_174936_b(boolean blur, boolean mipmap) {
		lastBlur = this.blur;
		this.blur = blur;
		applyFilter();
	}

	@Override
	public void func_174935_a() {
		blur = lastBlur;
		applyFilter();
	}

	private void applyFilter() {
		if (id != -1) {
			int filter = blur ? GL11.GL_LINEAR : GL11.GL_NEAREST;
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
		}
	}
}
