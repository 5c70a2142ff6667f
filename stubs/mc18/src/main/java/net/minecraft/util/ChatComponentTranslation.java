// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.util;

/** A chat line; with no translation table its key is its text. */
public class ChatComponentTranslation implements IChatComponent {
	private final String key;
	private final Object[] args;

	public ChatComponentTranslation(String key, Object... args) {
		this.key = key;
		this.args = args;
	}

	@Override
	public String func_150254_d() {
		return args.length == 0 ? key : String.format(key, args);
	}
}
