// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

/** Item lighting: one light on, or off. */
public class RenderHelper {
	public static void func_74519_b() {
		GL11.glEnable(GL11.GL_LIGHTING);
		GL11.glEnable(GL11.GL_LIGHT0);
		GL11.glEnable(GL11.GL_COLOR_MATERIAL);
	}

	public static void func_74518_a() {
		GL11.glDisable(GL11.GL_LIGHTING);
		GL11.glDisable(GL11.GL_LIGHT0);
		GL11.glDisable(GL11.GL_COLOR_MATERIAL);
	}
}
