// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class NBTTagCompound {
	public final Map<String, Short> shorts = new HashMap<>();

	public short func_74765_d(String key) {
		return shorts.getOrDefault(key, (short)0);
	}
}
