package modules;

import com.sun.jna.z.a.e.a.a.a.a.NumberSetting;

import java.text.DecimalFormat;
import java.util.Random;

import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingEvent;

public class VelocityModifier extends com.sun.jna.z.a.d.ModuleBase {

	private static final String[] NAMES;

	NumberSetting horizontalSetting, verticalSetting;

	private float lastHealth;
	World lastWorld;
	EntityPlayerSP trackedPlayer;

	public VelocityModifier() {
		super(NAMES[0], com.sun.jna.z.a.d.ModuleCategory.Combat, -65404);
		this.horizontalSetting = new com.sun.jna.z.a.e.a.a.a.a.a.SliderSetting(NAMES[2], 100.0, 0.0, 100.0, 1.0,
				com.sun.jna.z.a.e.a.a.a.a.NumberType.DECIMAL);
		this.verticalSetting = new com.sun.jna.z.a.e.a.a.a.a.a.SliderSetting(NAMES[1], 100.0, 0.0, 100.0, 1.0,
				com.sun.jna.z.a.e.a.a.a.a.NumberType.DECIMAL);
		this.lastHealth = -999.0F;
		if (roundCount != 0) {
			inverted = !inverted;
		}
	}

	@Override
	public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
		if (inverted) {
			this.lastHealth = -999.0F;
			return;
		}
		if ((this.lastWorld == null) || (!this.lastWorld.equals(getMinecraft().field_71441_e))) {
			this.lastWorld = getMinecraft().field_71441_e;
			this.lastHealth = -999.0F;
			return;
		}
		if ((this.trackedPlayer == null) || (!this.trackedPlayer.equals(getPlayer()))) {
			this.trackedPlayer = getPlayer();
			this.lastHealth = -999.0F;
			return;
		}
		if (!event.entity.equals(getPlayer())) {
			return;
		}
		float health = getPlayer().func_110143_aJ();
		if ((this.lastHealth == -999.0F) || (health > this.lastHealth)) {
			this.lastHealth = health;
			return;
		}
		// only act after health dropped while the player is moving
		if (!(health < this.lastHealth)) {
			return;
		}
		if ((getPlayer().field_70159_w == 0.0D) && (getPlayer().field_70181_x == 0.0D) && (getPlayer().field_70179_y == 0.0D)) {
			return;
		}
		Random random = new Random();
		double roll = random.nextDouble();

		double hOffset = this.verticalSetting.getValue();
		double vOffset = 5.0D;
		double scaleXZ = hOffset + (hOffset + vOffset - hOffset) * roll;
		if (scaleXZ >= 100.0D) {
			scaleXZ = 100.0D;
		}
		double vOffset2 = this.horizontalSetting.getValue();
		double scaleY = vOffset2 + (vOffset2 + vOffset - vOffset2) * roll;
		if (scaleY >= 100.0D) {
			scaleY = 100.0D;
		}

		double x = scaleXZ / 100.0D;
		double y = scaleY / 100.0D;

		getPlayer().field_70159_w = roundVelocity(getPlayer().field_70159_w, x);
		getPlayer().field_70181_x = roundVelocity(getPlayer().field_70181_x, y);
		getPlayer().field_70179_y = roundVelocity(getPlayer().field_70179_y, x);
		if (hOffset <= 1.0D) {
			getPlayer().field_70159_w = 0.0D;
			getPlayer().field_70179_y = 0.0D;
		}
		if (vOffset2 <= 1.0D) {
			getPlayer().field_70181_x = 0.0D;
		}
		this.lastHealth = health;
	}

	double roundVelocity(double v, double offset) {
		int flag = inverted ? 1 : 0;
		String text = Double.toString(Math.abs(v));
		String pattern = text;
		if (flag == 0) {
			pattern = pattern.contains("") ? "" : "";
		}
		int index = text.indexOf(pattern);
		int remaining = text.length() - index - 1;
		for (int j = 0; j < remaining; j++) {
			pattern = pattern + "";
			if (flag != 0) {
				roundCount++;
				break;
			}
		}
		DecimalFormat df = new DecimalFormat(pattern);
		String formatted = df.format(v * offset);
		String cleaned = formatted.replace("", "");
		return Double.valueOf(cleaned).doubleValue();
	}

	@Override
	public com.sun.jna.z.a.e.a.a.a.a.Setting[] getSettings() {
		return new com.sun.jna.z.a.e.a.a.a.a.Setting[] { this.horizontalSetting, this.verticalSetting };
	}

	public static int roundCount;
	public static boolean knockbackOn;
	public static int boostLevel;
	public static int dampLevel;
	public static int liftLevel;
	public static boolean limitHorizontal;
	public static boolean limitVertical;
	public static int delayTicks;
	public static boolean onGround;
	public static boolean inAir;
	public static int lastTicks;
	public static boolean cancelOn;
	public static boolean flipped;
	public static int bounceLevel;
	public static boolean enableTurn;
	public static int roundDigits;
	public static boolean enableMax;
	public static boolean paused;
	public static boolean inverted;

	static {
		// the packed text holds an 8-character first entry, then entries each preceded by their length;
		// every entry is xored with a key that repeats every seven characters
		String[] strings = new String[3];
		int idx = 0;
		String packed = "";
		int size = "".toCharArray().length;
		int chunkLength = 8;
		int pos = -1;
		while (true) {
			pos++;
			char[] arr = packed.substring(pos, pos + chunkLength).toCharArray();
			int i3 = 0;
			do {
				char ch = arr[i3];
				int key;
				switch (i3 % 7) {
					case 0:
						key = 165;
						break;
					case 1:
						key = 188;
						break;
					case 2:
						key = 36;
						break;
					case 3:
						key = 89;
						break;
					case 4:
						key = 81;
						break;
					case 5:
						key = 198;
						break;
					default:
						key = 104;
						break;
				}
				arr[i3] = ((char) (ch ^ key));
				i3++;
			} while (i3 < arr.length);
			strings[(idx++)] = new String(arr).intern();
			pos += chunkLength;
			if (pos >= size)
				break;
			chunkLength = packed.charAt(pos);
		}
		NAMES = strings;
	}
}
