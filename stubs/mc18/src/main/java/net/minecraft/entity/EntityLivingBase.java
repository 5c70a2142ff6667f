// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.entity;

public class EntityLivingBase extends Entity {
	public float health = 20.0F, maxHealth = 20.0F;

	public EntityLivingBase(String name) {
		super(name);
	}

	public float func_110143_aJ() {
		return health;
	}

	public float func_110138_aP() {
		return maxHealth;
	}
}
