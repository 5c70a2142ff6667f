package com.sun.jna.fontrender;

import com.sun.jna.z.a.g.h;

import java.awt.Font;

/** The font renderer h under the name the module list uses. */
public class CustomFontRenderer extends h {
    public CustomFontRenderer(Font font, float size) {
        super(font, size);
    }
}
