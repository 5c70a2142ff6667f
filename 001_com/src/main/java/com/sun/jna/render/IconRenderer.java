package com.sun.jna.render;

import java.awt.Color;
import java.util.HashMap;
import java.util.zip.ZipFile;

import org.lwjgl.opengl.GL11;

import com.sun.jna.z.a.e.a.a.a.render.RenderUtil;

public class IconRenderer
{
    public HashMap<String, Texture> cache;
    private static final  String[] parts;

    // Decodes the obfuscated string table.
    static {
        final String[] decoded = new String[2];
        int count = 0;
        final String packed = "";
        final int packedLength = packed.length();
        int chunkLength = 4;
        int offset = -1;
        while (true) {
            ++offset;
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                final int key;
                switch (index % 7) {
                    case 0:
                        key = 116;
                        break;
                    case 1:
                        key = 31;
                        break;
                    case 2:
                        key = 88;
                        break;
                    case 3:
                        key = 157;
                        break;
                    case 4:
                        key = 203;
                        break;
                    case 5:
                        key = 26;
                        break;
                    default:
                        key = 66;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            parts = decoded;
            break;
        }
    }

    public IconRenderer() {
        this.cache = new HashMap<String, Texture>();
    }

    public void drawShadowedIcon(Color colour, float xPos, float yPos, String iconName, float size) {
        GL11.glPushMatrix();
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glScaled(size, size, size);
        Texture texture = this.loadIcon(iconName);
        RenderUtil.setGlColor(new Color(0, 0, 0, 150));
        Texture.drawQuad(texture, xPos + 1, yPos + 1, 32, 32);
        RenderUtil.setGlColor(colour);
        Texture.drawQuad(texture, xPos, yPos, 32, 32);
        GL11.glScaled(1.0, 1.0, 1.0);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glPopMatrix();
    }

    public void drawIcon(float r, float g, float b, float a, float xPos, float yPos, String iconName, float size) {
        GL11.glPushMatrix();
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glScaled(size, size, size);
        Texture texture = this.loadIcon(iconName);
        GL11.glColor4f(r, g, b, a);
        Texture.drawQuad(texture, xPos, yPos, 32, 32);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glPopMatrix();
    }

    public Texture loadIcon(String name) {
        final int flag = TeamFilter.enabled ? 1 : 0;
        name = name.toLowerCase();

        // Return the cached version
        if (flag != 0 || this.cache.containsKey(name)) {
            return this.cache.get(name);
        }

        Texture texture = null;
        try {
            try (ZipFile zipFile = new ZipFile(IconRenderer.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath())) {
                final String iconName = parts[0] + name + parts[1];
                texture = new Texture(zipFile.getInputStream(zipFile.getEntry(iconName)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Check if the texture is null
        if (texture == null) {
            return null;
        }

        this.cache.put(name, texture);

        return loadIcon(name);
    }
}
