// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;

/** A cast hook; field_146043_c is the entity it has caught. */
public class EntityFishHook extends Entity {
	public Entity field_146043_c;

	public EntityFishHook() {
		super("hook");
	}
}
