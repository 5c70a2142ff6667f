// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer.entity;

/** Camera angles (yaw, pitch) and the camera position entities are drawn relative to. */
public class RenderManager {
	public float field_78735_i;
	public float field_78732_j;
	public double field_78725_b, field_78726_c, field_78723_d;
}
