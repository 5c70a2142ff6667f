// Stand-in of Minecraft 1.7.10's render manager (a renderer, not rebuilt): the camera's render position.
package net.minecraft.client.renderer.entity;

public class RenderManager {
    public static double field_78725_b;
    public static double field_78726_c;
    public static double field_78723_d;
}
