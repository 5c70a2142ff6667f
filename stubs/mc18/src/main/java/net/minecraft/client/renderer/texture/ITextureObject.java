// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer.texture;

public interface ITextureObject {
	int getGlTextureId();

	void func_174936_b(boolean blur, boolean mipmap);

	void func_174935_a();
}
