// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.model.IBakedModel;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/** The baked model of each item. */
public class ItemModelMesher {
	public final Map<Item, IBakedModel> models = new HashMap<>();

	public IBakedModel func_178089_a(ItemStack stack) {
		return models.get(stack.func_77973_b());
	}
}
