package com.sun.jna.render;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.Map;

import org.lwjgl.opengl.GL11;

import com.sun.jna.z.a.e.a.a.a.render.RenderUtil;
import com.sun.jna.z.client.TargetManager;

public class TextureFont
{
    private final Map<Integer, String> lines;
    private Font font;
    private BufferedImage image;
    private FontMetrics metrics;
    private int texture;
    
    public float getMaxWidth() {
        return (float)this.lines.values().stream().mapToDouble(this::stringWidth).max().getAsDouble();
    }
    
    public float getTotalHeight() {
        return this.lines.keySet().size() * this.getLineHeight();
    }
    
    public float getCharX(final char c) {
        final String line = this.lines.values().stream().filter(string -> stringContains(c, string)).findFirst().orElse("" + c);
        return (float)this.metrics.getStringBounds(line.substring(0, line.indexOf(c)), null).getWidth();
    }
    
    public float getCharY(final char c) {
        final float lineIndex = this.lines.keySet().stream().filter(integer -> this.lineContains(c, integer)).findFirst().orElse(0);
        return this.getLineHeight() * lineIndex;
    }
    
    public float getCharWidth(final char c) {
        return (float)this.metrics.charWidth(c);
    }
    
    public float getLineHeight() {
        return (float)(this.metrics.getMaxAscent() + this.metrics.getMaxDescent());
    }
    
    public TextureFont(final String name, final float size) {
        this.lines = new NameMap(this);
        this.font = new Font(name, Font.PLAIN, (int)size);
        byte was = (byte) (TeamFilter.enabled ? 1 : 0);
        final GraphicsConfiguration gfxConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        final Graphics2D graphics2D = gfxConfiguration.createCompatibleImage(1, 1, java.awt.Transparency.TRANSLUCENT).createGraphics();
        graphics2D.setFont(this.font);
        this.metrics = graphics2D.getFontMetrics();
        this.image = graphics2D.getDeviceConfiguration().createCompatibleImage((int)this.getMaxWidth(), (int)this.getTotalHeight(), 3);
        this.texture = GL11.glGenTextures();
        GL11.glEnable(3553);
        GL11.glBindTexture(3553, this.texture);
        final byte was2 = was;
        GL11.glTexImage2D(3553, 0, 6408, (int)this.getMaxWidth(), (int)this.getTotalHeight(), 0, 6408, 5121, this.toBuffer());
        GL11.glTexParameteri(3553, 10241, 9729);
        GL11.glTexParameteri(3553, 10240, 9729);
        if (TargetManager.turnCount != 0) {
            TeamFilter.enabled = (was2 == 0);
        }
    }
    
    public void drawString(final String s, final float x, final float y, final int color) {
        GL11.glBindTexture(3553, this.texture);
        GL11.glBegin(7);
        final byte b = (byte) (TeamFilter.enabled ? 1 : 0);
        final Color color2 = RenderUtil.toColor(color);
        GL11.glColor4f(color2.getRed() / 255.0f, color2.getGreen() / 255.0f, color2.getBlue() / 255.0f, color2.getAlpha() / 255.0f);
        float charX = x;
        for (final char ch : s.toCharArray()) {
            final float charWidth = this.getCharWidth(ch);
            final float lineHeight = this.getLineHeight();
            final float texWidth = 1.0f / this.getMaxWidth() * charWidth;
            final float texHeight = 1.0f / this.getTotalHeight() * lineHeight;
            final float texX = 1.0f / this.getMaxWidth() * this.getCharX(ch);
            final float texY = 1.0f / this.getTotalHeight() * this.getCharY(ch);
            GL11.glTexCoord2f(texX, texY);
            GL11.glVertex3f(charX, y, 0.0f);
            GL11.glTexCoord2f(texX + texWidth, texY);
            GL11.glVertex3f(charX + charWidth, y, 0.0f);
            GL11.glTexCoord2f(texX + texWidth, texY + texHeight);
            GL11.glVertex3f(charX + charWidth, y + lineHeight, 0.0f);
            GL11.glTexCoord2f(texX, texY + texHeight);
            GL11.glVertex3f(charX, y + lineHeight, 0.0f);
            charX += charWidth;
            if (b != 0) {
                return;
            }
            if (b != 0) {
                break;
            }
        }
        GL11.glEnd();
    }
    
    // Renders all lines and converts the ARGB pixels into RGBA bytes for the texture upload.
    public ByteBuffer toBuffer() {
        final Graphics2D graphics = (Graphics2D)this.image.getGraphics();
        int i = TeamFilter.enabled ? 1 : 0;
        graphics.setFont(this.font);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setColor(Color.WHITE);
        this.lines.keySet().stream().forEach(integer -> this.drawLine(graphics, integer));
        final int[] pixels = new int[this.image.getWidth() * this.image.getHeight()];
        final int n = i;
        this.image.getRGB(0, 0, this.image.getWidth(), this.image.getHeight(), pixels, 0, this.image.getWidth());
        final ByteBuffer buffer = ByteBuffer.allocateDirect(this.image.getWidth() * this.image.getHeight() * 4);
        int y = 0;
        while (y < this.image.getHeight()) {
            if (n != 0) {
                return buffer;
            }
            int x = 0;
            while (x < this.image.getWidth()) {
                final int pixel = pixels[y * this.image.getWidth() + x];
                buffer.put((byte)(pixel >> 16 & 0xFF));
                buffer.put((byte)(pixel >> 8 & 0xFF));
                buffer.put((byte)(pixel & 0xFF));
                buffer.put((byte)(pixel >> 24 & 0xFF));
                ++x;
            }
            ++y;
        }
        buffer.flip();
        return buffer;
    }
    
    public float getStringWidth(final String s) {
        final byte was = (byte) (TeamFilter.enabled ? 1 : 0);
        float width = 0.0f;
        final char[] charArray = s.toCharArray();
        final byte b = was;
        for (int length = charArray.length, i = 0; i < length; ++i) {
            width += this.getCharWidth(charArray[i]);
            if (b != 0) {
                break;
            }
        }
        return width;
    }
    
    public float getStringHeight(final String s) {
        return (float)this.getStringBounds(s).getHeight() / 2.0f;
    }
    
    private Rectangle2D getStringBounds(final String s) {
        return this.metrics.getStringBounds(s, this.image.getGraphics());
    }
    
    private void drawLine(final Graphics2D graphics2D, final Integer line) {
        graphics2D.drawString(this.lines.get(line), 0.0f, this.metrics.getMaxAscent() + this.getLineHeight() * line);
    }
    
    private boolean lineContains(final char c, final Integer line) {
        return this.lines.get(line).contains("" + c);
    }
    
    private static boolean stringContains(final char c, final String s) {
        return s.contains("" + c);
    }
    
    private double stringWidth(final String str) {
        return this.metrics.getStringBounds(str, null).getWidth();
    }
}
