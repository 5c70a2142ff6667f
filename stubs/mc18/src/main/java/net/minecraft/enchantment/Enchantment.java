// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.enchantment;

import java.util.HashMap;
import java.util.Map;

/** Enchantments by id; the name with its level in Roman numerals. */
public class Enchantment {
	private static final Map<Integer, Enchantment> byId = new HashMap<>();
	public static final Enchantment field_180310_c = new Enchantment(0, "Protection");
	public static final Enchantment field_180309_e = new Enchantment(2, "Feather Falling");
	public static final Enchantment field_92091_k = new Enchantment(7, "Thorns");
	public static final Enchantment field_180314_l = new Enchantment(16, "Sharpness");
	public static final Enchantment field_77334_n = new Enchantment(20, "Fire Aspect");
	public static final Enchantment field_77349_p = new Enchantment(32, "Efficiency");
	public static final Enchantment field_77347_r = new Enchantment(34, "Unbreaking");
	public static final Enchantment field_77345_t = new Enchantment(48, "Power");
	public static final Enchantment field_77344_u = new Enchantment(49, "Punch");
	public static final Enchantment field_77343_v = new Enchantment(50, "Flame");
	public static final Enchantment field_77342_w = new Enchantment(51, "Infinity");
	public static final Enchantment field_77346_s = new Enchantment(19, "Knockback");
	private final String name;

	private Enchantment(int id, String name) {
		this.name = name;
		byId.put(id, this);
	}

	public static Enchantment func_180306_c(int id) {
		return byId.get(id);
	}

	public String func_77316_c(int level) {
		String[] roman = { "", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X" };
		return name + " " + (level > 0 && level < roman.length ? roman[level] : String.valueOf(level));
	}
}
