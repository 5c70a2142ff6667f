// Stand-in of Minecraft 1.7.10's key bindings (host program, not rebuilt): held state and queued presses per key code.
package net.minecraft.client.settings;

import java.util.HashMap;
import java.util.Map;

public class KeyBinding {
    private static final Map<Integer, KeyBinding> byKey = new HashMap<>();
    private final int keyCode;
    private boolean pressed;
    private int presses;

    public KeyBinding(String description, int keyCode) {
        this.keyCode = keyCode;
        byKey.put(keyCode, this);
    }

    public int func_151463_i() {
        return keyCode;
    }

    /** Sets whether the key bound to this code is held. */
    public static void func_74510_a(int keyCode, boolean pressed) {
        KeyBinding binding = byKey.get(keyCode);
        if (binding != null) {
            binding.pressed = pressed;
        }
    }

    /** Queues one press of the key bound to this code. */
    public static void func_74507_a(int keyCode) {
        KeyBinding binding = byKey.get(keyCode);
        if (binding != null) {
            binding.presses++;
        }
    }

    /** Takes one queued press, if there is one. */
    public boolean func_151468_f() {
        if (presses == 0) {
            return false;
        }
        presses--;
        return true;
    }
}
