// Stand-in of Minecraft 1.7.10's screen base (host program, not rebuilt): init, draw and click hooks.
package net.minecraft.client.gui;

public class GuiScreen {
    /** Called when the screen is shown. */
    public void func_73866_w_() {
    }

    /** Draws the screen. */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
    }

    /** A mouse button went down at the given place. */
    public void func_73864_a(int mouseX, int mouseY, int button) {
    }
}
