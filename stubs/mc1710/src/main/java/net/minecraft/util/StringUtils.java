// Stand-in of Minecraft 1.7.10's string utilities (host program, not rebuilt).
package net.minecraft.util;

public class StringUtils {
    /** Removes the section-sign formatting codes (a section sign and the character after it). */
    public static String func_76338_a(String text) {
        return text == null ? null : text.replaceAll("\u00a7.", "");
    }
}
