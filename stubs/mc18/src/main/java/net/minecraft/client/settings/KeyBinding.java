// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.settings;

import java.util.HashMap;
import java.util.Map;

/** A key and its state; the statics press, release and count presses by key code. */
public class KeyBinding {
	private static final Map<Integer, KeyBinding> byCode = new HashMap<>();
	private final int keyCode;
	public boolean pressed;
	public int pressTime;

	public KeyBinding(int keyCode) {
		this.keyCode = keyCode;
		byCode.put(keyCode, this);
	}

	public int func_151463_i() {
		return keyCode;
	}

	public static void func_74510_a(int keyCode, boolean pressed) {
		KeyBinding binding = byCode.get(keyCode);
		if (binding != null) {
			binding.pressed = pressed;
		}
	}

	public static void func_74507_a(int keyCode) {
		KeyBinding binding = byCode.get(keyCode);
		if (binding != null) {
			binding.pressTime++;
		}
	}
}
