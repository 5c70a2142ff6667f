// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.gui;

public class GuiIngame {
	private final GuiNewChat chat = new GuiNewChat();
	public int updateCounter;

	public GuiNewChat func_146158_b() {
		return chat;
	}

	public int func_73834_c() {
		return updateCounter;
	}
}
