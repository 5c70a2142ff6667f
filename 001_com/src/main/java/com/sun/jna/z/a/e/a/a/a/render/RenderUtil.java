package com.sun.jna.z.a.e.a.a.a.render;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * Colour helpers for GL drawing.
 */
public class RenderUtil {
    /**
     * Makes the colour the current GL colour.
     */
    public static void setGlColor(Color color) {
        GL11.glColor4f(color.getRed() / 255.0f, color.getGreen() / 255.0f, color.getBlue() / 255.0f, color.getAlpha() / 255.0f);
    }

    /**
     * The colour of an ARGB int.
     */
    public static Color toColor(int argb) {
        return new Color(argb, true);
    }
}
