// Stand-in of Minecraft 1.7.10's direction table (host program, not rebuilt): facing names by yaw quarter,
// yaw 0 facing +Z.
package net.minecraft.util;

public class Direction {
    public static final String[] field_82373_c = {"SOUTH", "WEST", "NORTH", "EAST"};
}
