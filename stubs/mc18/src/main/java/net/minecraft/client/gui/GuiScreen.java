// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.gui;

/** A screen: the host calls initGui when it is shown, then draws it and hands it mouse clicks. */
public class GuiScreen {
	public void func_73866_w_() {
	}

	public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
	}

	protected void func_73864_a(int mouseX, int mouseY, int button) {
	}
}
