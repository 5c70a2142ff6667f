// Stand-in of Minecraft 1.7.10's world renderer (a renderer, not rebuilt): the light map texture unit on and off.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public class EntityRenderer {
    /** Turns the light map texture unit off. */
    public void func_78483_a(double partialTicks) {
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
    }

    /** Turns the light map texture unit on. */
    public void func_78463_b(double partialTicks) {
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
    }
}
