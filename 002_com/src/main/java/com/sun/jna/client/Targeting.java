package com.sun.jna.client;

import com.sun.jna.clickgui.ClickGui;
import com.sun.jna.fontrender.PlayerFilter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;

/** Holds the friend list and the click GUI screen. */
public class Targeting {
    public static final Targeting instance = new Targeting();
    public final PlayerFilter friendList = new PlayerFilter();
    private static ClickGui clickGui;

    /** The click GUI, built on first use from the registered modules. */
    public static synchronized GuiScreen getPathFinder() {
        if (clickGui == null) {
            clickGui = new ClickGui();
        }
        return clickGui;
    }

    /** Whether the click GUI is the screen shown. */
    public static boolean isClickGuiShown() {
        return Minecraft.func_71410_x().field_71462_r == getPathFinder();
    }
}
