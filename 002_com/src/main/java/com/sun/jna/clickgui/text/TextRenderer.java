package com.sun.jna.clickgui.text;

import net.minecraft.client.gui.FontRenderer;

/** The font the click GUI and HUD draw text with. */
public class TextRenderer extends FontRenderer {
}
