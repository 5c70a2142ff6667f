// Stand-in of Minecraft 1.7.10's game settings (host program, not rebuilt): the inventory key binding.
package net.minecraft.client.settings;

import org.lwjgl.input.Keyboard;

public class GameSettings {
    public KeyBinding field_151445_Q = new KeyBinding("key.inventory", Keyboard.KEY_E);
}
