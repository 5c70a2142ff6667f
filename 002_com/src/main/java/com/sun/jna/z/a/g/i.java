package com.sun.jna.z.a.g;

/** Maps a style's ordinal to the case h draws it with; NORMAL has none. */
class i {
    static final int[] a_2 = new int[a.values().length];

    static {
        a_2[a.SHADOW_THICK.ordinal()] = 1;
        a_2[a.SHADOW_THIN.ordinal()] = 2;
        a_2[a.OUTLINE.ordinal()] = 3;
        a_2[a.EMBOSS_BOTTOM.ordinal()] = 4;
        a_2[a.EMBOSS_TOP.ordinal()] = 5;
    }
}
