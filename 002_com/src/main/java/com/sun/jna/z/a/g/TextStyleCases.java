package com.sun.jna.z.a.g;

/** Maps a style's ordinal to the case TrueTypeFontRenderer draws it with; NORMAL has none. */
class TextStyleCases {
    static final int[] cases = new int[TextStyle.values().length];

    static {
        cases[TextStyle.SHADOW_THICK.ordinal()] = 1;
        cases[TextStyle.SHADOW_THIN.ordinal()] = 2;
        cases[TextStyle.OUTLINE.ordinal()] = 3;
        cases[TextStyle.EMBOSS_BOTTOM.ordinal()] = 4;
        cases[TextStyle.EMBOSS_TOP.ordinal()] = 5;
    }
}
