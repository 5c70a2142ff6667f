// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.util.EnumFacing;

public interface IBakedModel {
	List<BakedQuad> func_177551_a(EnumFacing facing);

	List<BakedQuad> func_177550_a();

	boolean func_177556_c();

	boolean func_177553_d();
}
