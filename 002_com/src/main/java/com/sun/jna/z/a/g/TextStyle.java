package com.sun.jna.z.a.g;

/** Text styles of TrueTypeFontRenderer: plain, full shadow, half shadow, outline, emboss down, emboss up. */
public enum TextStyle {
    NORMAL, SHADOW_THICK, SHADOW_THIN, OUTLINE, EMBOSS_BOTTOM, EMBOSS_TOP
}
