package com.sun.jna.fontrender;

import com.sun.jna.z.a.g.TrueTypeFontRenderer;

import java.awt.Font;

/** TrueTypeFontRenderer under the name the module list uses. */
public class CustomFontRenderer extends TrueTypeFontRenderer {
    public CustomFontRenderer(Font font, float size) {
        super(font, size);
    }
}
