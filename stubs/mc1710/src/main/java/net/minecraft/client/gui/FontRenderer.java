// Stand-in of Minecraft 1.7.10's font renderer (a renderer, not rebuilt): AWT text drawn as a GL texture.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class FontRenderer {
    private final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private final Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    /** Width of a string in pixels. */
    public int func_78256_a(String text) {
        return measure.getFontMetrics(font).stringWidth(text);
    }

    /** Draws a string with a dark shadow one pixel down and right; returns the end x. */
    public int func_78261_a(String text, int x, int y, int color) {
        draw(text, x + 1, y + 1, 0xFF000000 | (color >> 2 & 0x3F3F3F));
        return draw(text, x, y, color) + 1;
    }

    private int draw(String text, int x, int y, int color) {
        int width = Math.max(1, func_78256_a(text));
        int height = measure.getFontMetrics(font).getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setFont(font);
        g.setColor(new Color(color | ((color >>> 24) == 0 ? 0xFF000000 : 0), true));
        g.drawString(text, 0, g.getFontMetrics().getAscent());
        g.dispose();
        ByteBuffer pixels = BufferUtils.createByteBuffer(width * height * 4);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int argb = image.getRGB(col, row);
                pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            }
        }
        pixels.flip();
        int texture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(0, 0);
        GL11.glVertex2f(x, y);
        GL11.glTexCoord2f(0, 1);
        GL11.glVertex2f(x, y + height);
        GL11.glTexCoord2f(1, 1);
        GL11.glVertex2f(x + width, y + height);
        GL11.glTexCoord2f(1, 0);
        GL11.glVertex2f(x + width, y);
        GL11.glEnd();
        GL11.glDeleteTextures(texture);
        return x + width;
    }
}
