// Stand-in of Minecraft 1.7.10's math helper (host program, not rebuilt).
package net.minecraft.util;

public class MathHelper {
    /** The greatest integer not above the value. */
    public static int func_76128_c(double value) {
        return (int) Math.floor(value);
    }
}
