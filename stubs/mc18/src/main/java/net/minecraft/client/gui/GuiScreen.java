// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.gui;

/** A screen: the host sizes it, calls initGui when shown, then draws it and hands it mouse clicks. */
public class GuiScreen {
	public int field_146294_l;
	public int field_146295_m;

	public void func_73866_w_() {
	}

	public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
	}

	protected void func_73864_a(int mouseX, int mouseY, int button) {
	}
}
