// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.ItemModelMesher;
import net.minecraft.item.ItemStack;

public class RenderItem {
	public float field_77023_b;
	private final ItemModelMesher mesher = new ItemModelMesher();

	public ItemModelMesher func_175037_a() {
		return mesher;
	}

	/** Draws the stack's count text at the slot's lower right, if given. */
	public void func_180453_a(FontRenderer font, ItemStack stack, int x, int y, String text) {
		if (stack != null && text != null && !text.isEmpty()) {
			font.func_175063_a(text, x + 17 - font.func_78256_a(text), y + 9, 16777215);
		}
	}
}
