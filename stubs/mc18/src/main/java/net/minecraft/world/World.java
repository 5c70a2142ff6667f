// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

public class World {
	public List<Object> field_73010_i = new ArrayList<>();
}
