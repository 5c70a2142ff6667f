// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayer;

/** The player on this client. */
public class EntityPlayerSP extends EntityPlayer {
	public EntityPlayerSP(String name) {
		super(name);
	}
}
