package com.sun.jna.z.a.g;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public class TrueTypeFontRenderer {

    private final int firstChar;
    private final int maxChar;
    private BufferedImage fontImage;
    private DynamicTexture texture;
    private ResourceLocation textureLocation;
    private Font font;
    private FontMetrics metrics;
    private Graphics2D graphics;
    private final float[] charX;
    private final float[] charY;
    public int fontHeight;
    private final float size;

    private static final String[] strings;

    private final Pattern stripPattern = Pattern.compile(strings[4]);
    private final Pattern formatStripPattern = Pattern.compile(strings[2]);
    private float letterSpacing = 0f;

    public TrueTypeFontRenderer(Object font, float size) {
        this(font, size, 0f);
    }

    public TrueTypeFontRenderer(Object font, float size, float letterSpacing) {
        this.size = size;
        this.firstChar = 32;
        this.maxChar = 255;
        this.letterSpacing = letterSpacing;
        this.charX = new float[maxChar - firstChar];
        this.charY = new float[maxChar - firstChar];

        initGraphics();
        loadFont(font, size);
    }

    private void loadFont(Object fontObj, float size) {
        try {
            if (fontObj instanceof Font) {
                this.font = (Font) fontObj;
            }else if (fontObj instanceof File){
                this.font = Font.createFont(Font.TRUETYPE_FONT, (File) fontObj).deriveFont(size);
            }else if (fontObj instanceof InputStream){
                this.font = Font.createFont(Font.TRUETYPE_FONT, (InputStream) fontObj).deriveFont(size);
            }else if (fontObj instanceof String){
                this.font = new Font((String)fontObj, Font.PLAIN, Math.round(size));
            }else{
                this.font = new Font(strings[0], Font.PLAIN, Math.round(size));
            }
            graphics.setFont(font);
        } catch (Exception e) {
            e.printStackTrace();
            this.font = new Font(strings[0], Font.PLAIN, Math.round(size));
        }
        graphics.setFont(font);
        graphics.setColor(new Color(255, 255, 255, 0));
        graphics.fillRect(0, 0, 256, 256);
        graphics.setColor(Color.WHITE);

        metrics = graphics.getFontMetrics();

        float currentX = 5;
        float currentY = 5;

        for (int i = firstChar; i < maxChar; i++) {
            graphics.drawString(Character.toString((char) i), currentX, currentY + metrics.getAscent());
            charX[i - firstChar] = currentX;
            charY[i - firstChar] = currentY - metrics.getMaxDescent();

            currentX += metrics.stringWidth(Character.toString((char) i)) + 2.0f;

            if (currentX >= 250 - metrics.getMaxAdvance()) {
                currentX = 5;
                currentY += metrics.getMaxAscent() + metrics.getMaxDescent() + size / 2f;
            }
        }

        texture = new DynamicTexture(fontImage);
        textureLocation = Minecraft.func_71410_x().func_110434_K().func_110578_a(strings[1] + fontObj.toString() + size, texture);
        fontHeight = (int) getStringHeight("");
    }

    private void drawChar(char c, float xpos, float ypos) {
        Rectangle2D bounds = metrics.getStringBounds(Character.toString(c), graphics);
        drawQuad(xpos, ypos, charX[c - firstChar], charY[c - firstChar], (float) bounds.getWidth(), (float) bounds.getHeight() + metrics.getMaxDescent() + 1);
    }

    private void drawText(String text, float x, float y, int color) {
        x *= 2.0f;
        y *= 2.0f;

        GlStateManager.func_179098_w();
        Minecraft.func_71410_x().func_110434_K().func_110577_a(textureLocation);

        float alpha = (float) (color >> 24 & 255) / 255.0F;
        float red = (float) (color >> 16 & 255) / 255.0F;
        float green = (float) (color >> 8 & 255) / 255.0F;
        float blue = (float) (color & 255) / 255.0F;

        GlStateManager.func_179131_c(red, green, blue, alpha);
        float startX = x;
        for (int i = 0; i < text.length(); i++) {
            char pureC = text.charAt(i);
            if (pureC == '§' && i + 1 < text.length()) {
                char colorChar = Character.toLowerCase(text.charAt(i + 1));
                if (colorChar == 'n') {
                    y += (metrics.getAscent() + 2);
                    x = startX;
                }
                int semiColor = Minecraft.func_71410_x().field_71466_p.func_175064_b(colorChar);
                if (semiColor != 16777215) {
                    GlStateManager.func_179131_c((float) (semiColor >> 16) / 255.0F, (float) (semiColor >> 8 & 255) / 255.0F, (float) (semiColor & 255) / 255.0F, alpha);
                } else if (colorChar == 'r') {
                    GlStateManager.func_179131_c(red, green, blue, alpha);
                } else if (colorChar == 'g') {
                    GlStateManager.func_179131_c(0.3f, 0.7f, 1, alpha);
                }
                i++;
                continue;
            }
            try {
                pureC = text.charAt(i);
                drawChar(pureC, x, y);
            } catch (ArrayIndexOutOfBoundsException e) {
                pureC = '?';
                drawChar(pureC, x, y);
            }
            x += this.getStringWidth(Character.toString(pureC)) * 2f;
        }

        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
    }

    public void drawStringWithShadow(String text, float x, float y, int color, int shadow) {
        this.drawStyledStringWithColor(text, x, y, TextStyle.SHADOW_THICK, color, shadow);
    }

    public void drawStringWithShadowOffset(String text, float x, float y, int color, int shadow) {
        this.drawStyledStringWithColor(text, x + 0.5f, y + 0.5f, TextStyle.NORMAL, shadow, (shadow & 0xFCFCFC) >> 2 | shadow & 0xFF000000);
        this.drawStyledStringWithColor(text, x, y, TextStyle.NORMAL, color, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
    }

    public void drawShadowString(String text, float x, float y, int shadow) {
        this.drawStyledStringWithColor(text, x + 0.5f, y + 0.5f, TextStyle.NORMAL, 0xFF000000, 0xFF000000);
        this.drawStyledStringWithColor(text, x, y, TextStyle.NORMAL, shadow, (shadow & 0xFCFCFC) >> 2 | shadow & 0xFF000000);
    }

    public void drawString(String text, float x, float y, int color) {
        this.drawStyledStringWithColor(text, x, y, TextStyle.NORMAL, color, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
    }

    public void drawStyledString(String text, float x, float y, TextStyle style, int color) {
        this.drawStyledStringWithColor(text, x, y, style, color, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
    }

    public void drawStyledStringWithColor(String text, float x, float y, TextStyle style, int textColor, int shadowColor) {
        text = this.stripFormatCodes(text);
        GlStateManager.func_179094_E();
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean lighting = GL11.glIsEnabled(GL11.GL_LIGHTING);
        boolean texture = GL11.glIsEnabled(GL11.GL_TEXTURE_2D);
        if (!blend) {
            GlStateManager.func_179147_l();
        }
        if (lighting) {
            GlStateManager.func_179140_f();
        }
        if (texture) {
            GlStateManager.func_179090_x();
        }
        GlStateManager.func_179147_l();
        GlStateManager.func_179152_a(1 / 2f, 1 / 2f, 1 / 2f);
        String noColor = this.stripControlCodes(text);
        switch (TextStyleCases.cases[style.ordinal()]) {
            case 1: {
                this.drawText(noColor, x + 1, y + 1, shadowColor);
                break;
            }
            case 2: {
                this.drawText(noColor, x + 1 / 2f, y + 1 / 2f, shadowColor);
                break;
            }
            case 3: {
                this.drawText(noColor, x + 1 / 2f, y, shadowColor);
                this.drawText(noColor, x - 1 / 2f, y, shadowColor);
                this.drawText(noColor, x, y + 1 / 2f, shadowColor);
                this.drawText(noColor, x, y - 1 / 2f, shadowColor);
                break;
            }
            case 4: {
                this.drawText(noColor, x, y + 1 / 2f, shadowColor);
                break;
            }
            case 5: {
                this.drawText(noColor, x, y - 1 / 2f, shadowColor);
                break;
            }
        }
        this.drawText(text, x, y, textColor);
        GlStateManager.func_179152_a(2f, 2f, 2f);
        if (texture) {
            GlStateManager.func_179098_w();
        }
        if (lighting) {
            GlStateManager.func_179145_e();
        }
        if (!blend) {
            GlStateManager.func_179084_k();
        }
        GlStateManager.func_179121_F();
    }

    private void drawQuad(float x, float y, float srcX, float srcY, float srcWidth, float srcHeight) {
        float renderSRCX = srcX;
        float renderSRCY = srcY;
        float renderSRCWidth = srcWidth;
        float renderSRCHeight = srcHeight;

        float dstX = x;
        float dstY = y;
        float dstWidth = renderSRCWidth;
        float dstHeight = renderSRCHeight;

        // roughly 1/256, the size of one texel of the glyph atlas
        float texelSize = 0.0039063F;

        float u = (renderSRCX + 0.0f) * texelSize;
        float uWidth = (renderSRCX + renderSRCWidth) * texelSize;
        float v = (renderSRCY + 0.0f) * texelSize;
        float vHeight = (renderSRCY + renderSRCHeight) * texelSize;

        final Tessellator tessellator = Tessellator.func_178181_a();
        final WorldRenderer worldRenderer = Tessellator.func_178181_a().func_178180_c();

        worldRenderer.func_178970_b();
        worldRenderer.func_178985_a(dstX + 0, dstY + dstHeight, 0, u, vHeight);
        worldRenderer.func_178985_a(dstX + dstWidth, dstY + dstHeight, 0, uWidth, vHeight);
        worldRenderer.func_178985_a(dstX + dstWidth, dstY + 0, 0, uWidth, v);
        worldRenderer.func_178985_a(dstX + 0, dstY + 0, 0, u, v);
        tessellator.func_78381_a();
    }

    private void initGraphics() {
        this.fontImage = new BufferedImage(256, 256, 2);
        this.graphics = (Graphics2D) this.fontImage.getGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    private int findWrapIndex(String text, float maxLineLength) {
        int length = text.length();
        float lineWidth = 0.0f;
        int i = 0;
        int lastSpace = -1;
        boolean bold = false;
        for (; i < length; ++i) {
            char currentChar = text.charAt(i);
            switch (currentChar) {
                case '\n':
                    --i;
                    break;
                case '\u00a7':
                    if (i < length - 1) {
                        ++i;
                        char formatChar = text.charAt(i);
                        if (formatChar == 'l' || formatChar == 'L') {
                            bold = true;
                        } else if (formatChar == 'r' || formatChar == 'R' || this.isColorCode(formatChar)) {
                            bold = false;
                        }
                    }
                    break;
                case ' ':
                case '-':
                case ':':
                case '_':
                    lastSpace = i;
                default:
                    lineWidth += this.getStringWidth(String.valueOf(currentChar));
                    if (bold) {
                        lineWidth += 1.0f;
                    }
            }
            // a line break marks a possible wrap point but does not end the scan; the next line
            // starts with no width
            if (currentChar == '\n') {
                ++i;
                lastSpace = i;
                lineWidth = 0.0f;
                continue;
            }
            if (lineWidth > maxLineLength) {
                break;
            }
        }
        return i != length && lastSpace != -1 && lastSpace < i ? lastSpace : i;
    }

    private boolean isColorCode(char character) {
        return character >= '0' && character <= '9' || character >= 'a' && character <= 'f' || character >= 'A' && character <= 'F';
    }

    private boolean isFormatStyleChar(char character) {
        return character >= 'k' && character <= 'o' || character >= 'K' && character <= 'O' || character == 'r' || character == 'R';
    }

    public String wrapText(String text, float maxLineLength) {
        // at least one character per line, so a width narrower than one character still ends
        int spaceIndex = Math.max(1, this.findWrapIndex(text, maxLineLength));
        if (text.length() <= spaceIndex) {
            return text;
        }
        String checkedString = text.substring(0, spaceIndex);
        StringBuilder everythingAfter = new StringBuilder().append(this.extractFormatCodes(checkedString));
        char currentChar = text.charAt(spaceIndex);
        int offset = currentChar == ' ' || currentChar == '\n' ? 1 : 0;
        everythingAfter.append(text.substring(spaceIndex + offset));
        try {
            return checkedString + "\n" + this.wrapText(everythingAfter.toString(), maxLineLength);
        } catch (Exception ex) {
            System.out.println(strings[3]);
            return "";
        }
    }

    public float getStringHeight(String text) {
        return (float) (getStringBounds(text).getHeight()) / 2f;
    }

    public float getStringWidth(String text) {
        return (float) (getStringBounds(text).getWidth() + (double) letterSpacing) / 2f;
    }

    private Rectangle2D getStringBounds(String text) {
        return this.metrics.getStringBounds(text, graphics);
    }

    public String stripControlCodes(String s) {
        return this.stripPattern.matcher(s).replaceAll("");
    }

    public String stripFormatCodes(String s) {
        return this.formatStripPattern.matcher(s).replaceAll("");
    }

    public Font getFont() {
        return this.font;
    }

    private String extractFormatCodes(String text) {
        String formatCodes = "";
        int currentIndex = -1;
        int length = text.length();
        while ((currentIndex = text.indexOf(167, currentIndex + 1)) != -1) {
            if (currentIndex >= length - 1) continue;
            char character = text.charAt(currentIndex + 1);
            if (this.isColorCode(character)) {
                formatCodes = "" + character;
                continue;
            }
            if (!this.isFormatStyleChar(character)) continue;
            formatCodes = formatCodes + "" + character;
        }
        return formatCodes;
    }

    public Graphics2D getGraphics() {
        return this.graphics;
    }

    public List wrapLines(String text, int width) {
        return Arrays.asList(this.wrapText(text, width).split("\n"));
    }

    static {
        // each encoded part is a sequence of length-prefixed chunks, XOR-decoded with a repeating 7-value key
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0007';
        int index = -1;
        boolean secondPart = false;
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 5;
                        break;
                    case 1:
                        key = 158;
                        break;
                    case 2:
                        key = 121;
                        break;
                    case 3:
                        key = 95;
                        break;
                    case 4:
                        key = 36;
                        break;
                    case 5:
                        key = 12;
                        break;
                    default:
                        key = 1;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u001c';
            index = -1;
        }
        strings = decoded;
    }
}
