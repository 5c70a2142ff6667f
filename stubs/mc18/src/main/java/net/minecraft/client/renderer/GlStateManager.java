// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

/** The GL state calls, passed straight to GL11. */
public class GlStateManager {
	public static void func_179094_E() { GL11.glPushMatrix(); }
	public static void func_179121_F() { GL11.glPopMatrix(); }
	public static void func_179152_a(float x, float y, float z) { GL11.glScalef(x, y, z); }
	public static void func_179109_b(float x, float y, float z) { GL11.glTranslatef(x, y, z); }
	public static void func_179137_b(double x, double y, double z) { GL11.glTranslated(x, y, z); }
	public static void func_179114_b(float angle, float x, float y, float z) { GL11.glRotatef(angle, x, y, z); }
	public static void func_179131_c(float r, float g, float b, float a) { GL11.glColor4f(r, g, b, a); }
	public static void func_179140_f() { GL11.glDisable(GL11.GL_LIGHTING); }
	public static void func_179145_e() { GL11.glEnable(GL11.GL_LIGHTING); }
	public static void func_179147_l() { GL11.glEnable(GL11.GL_BLEND); }
	public static void func_179084_k() { GL11.glDisable(GL11.GL_BLEND); }
	public static void func_179098_w() { GL11.glEnable(GL11.GL_TEXTURE_2D); }
	public static void func_179090_x() { GL11.glDisable(GL11.GL_TEXTURE_2D); }
	public static void func_179126_j() { GL11.glEnable(GL11.GL_DEPTH_TEST); }
	public static void func_179097_i() { GL11.glDisable(GL11.GL_DEPTH_TEST); }
	public static void func_179141_d() { GL11.glEnable(GL11.GL_ALPHA_TEST); }
	public static void func_179118_c() { GL11.glDisable(GL11.GL_ALPHA_TEST); }
	public static void func_179091_B() { GL11.glEnable(GL11.GL_NORMALIZE); }
	public static void func_179101_C() { GL11.glDisable(GL11.GL_NORMALIZE); }
	public static void func_179132_a(boolean flag) { GL11.glDepthMask(flag); }
	public static void func_179112_b(int src, int dst) { GL11.glBlendFunc(src, dst); }
	public static void func_179120_a(int src, int dst, int srcAlpha, int dstAlpha) { GL11.glBlendFunc(src, dst); }
	public static void func_179092_a(int func, float ref) { GL11.glAlphaFunc(func, ref); }
}
