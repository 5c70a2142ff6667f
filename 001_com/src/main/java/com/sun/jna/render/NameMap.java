package com.sun.jna.render;

import java.util.LinkedHashMap;

/**
 * The glyph rows of a texture font: row number to the characters in that row, the printable ASCII
 * characters sixteen a row.
 */
public class NameMap extends LinkedHashMap<Integer, String> {
    public NameMap(TextureFont font) {
        StringBuilder row = new StringBuilder();
        for (char c = 32; c < 127; c++) {
            row.append(c);
            if (row.length() == 16 || c == 126) {
                this.put(this.size(), row.toString());
                row.setLength(0);
            }
        }
    }
}
