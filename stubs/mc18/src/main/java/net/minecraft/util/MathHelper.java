// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.util;

public class MathHelper {
	public static int func_76128_c(double value) {
		return (int)Math.floor(value);
	}
}
