// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/** Textures by location; an unknown location binds a blank texture. */
public class TextureManager {
	private final Map<ResourceLocation, ITextureObject> textures = new HashMap<>();
	private int counter;

	public ResourceLocation func_110578_a(String name, DynamicTexture texture) {
		ResourceLocation location = new ResourceLocation("dynamic/" + name + "_" + ++counter);
		textures.put(location, texture);
		return location;
	}

	public ITextureObject func_110581_b(ResourceLocation location) {
		return textures.computeIfAbsent(location, l -> new DynamicTexture(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)));
	}

	public void func_110577_a(ResourceLocation location) {
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, func_110581_b(location).getGlTextureId());
	}
}
