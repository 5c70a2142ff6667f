package com.sun.jna.z.a.g;

/** Text styles of h: plain, full shadow, half shadow, outline, emboss down, emboss up. */
public enum a {
    NORMAL, SHADOW_THICK, SHADOW_THIN, OUTLINE, EMBOSS_BOTTOM, EMBOSS_TOP
}
