// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.util;

import java.util.regex.Pattern;

public class StringUtils {
	private static final Pattern codes = Pattern.compile("(?i)\u00a7[0-9a-fk-or]");

	/** The text without its formatting codes. */
	public static String func_76338_a(String text) {
		return text == null ? null : codes.matcher(text).replaceAll("");
	}
}
