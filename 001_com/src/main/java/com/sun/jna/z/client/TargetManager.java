package com.sun.jna.z.client;

import com.sun.jna.z.threads.input.ClickGuiScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;

/**
 * Holds the click GUI.
 */
public class TargetManager {
    public static int turnCount;
    private static ClickGuiScreen screen;

    /**
     * The click GUI, made on first use.
     */
    public static synchronized GuiScreen getClickGui() {
        if (screen == null) {
            screen = new ClickGuiScreen();
        }
        return screen;
    }

    /**
     * Whether the click GUI is the screen shown.
     */
    public static boolean isEnabled() {
        return Minecraft.func_71410_x().field_71462_r == getClickGui();
    }
}
