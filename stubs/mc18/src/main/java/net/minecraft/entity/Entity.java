// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.entity;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.MathHelper;

public class Entity {
	public String name;
	public double field_70165_t, field_70163_u, field_70161_v;
	public double field_70142_S, field_70137_T, field_70136_U;
	public float field_70177_z;
	public float field_70131_O = 1.8F;
	public boolean dead, sneaking, invisible;

	public Entity(String name) {
		this.name = name;
	}

	public boolean func_70089_S() {
		return !dead;
	}

	public boolean func_70093_af() {
		return sneaking;
	}

	/** Invisible entities stay hidden from other players. */
	public boolean func_98034_c(EntityPlayer player) {
		return invisible;
	}

	public IChatComponent func_145748_c_() {
		return new ChatComponentTranslation(name);
	}

	public float func_70032_d(Entity other) {
		double dx = field_70165_t - other.field_70165_t, dy = field_70163_u - other.field_70163_u, dz = field_70161_v - other.field_70161_v;
		return (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** The horizontal direction of the yaw: 0 south, 90 west, 180 north, 270 east. */
	public EnumFacing func_174811_aO() {
		int quarter = MathHelper.func_76128_c(field_70177_z * 4.0F / 360.0F + 0.5D) & 3;
		return new EnumFacing[] { EnumFacing.SOUTH, EnumFacing.WEST, EnumFacing.NORTH, EnumFacing.EAST }[quarter];
	}
}
