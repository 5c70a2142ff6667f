package modules;

import com.sun.jna.z.a.e.a.a.a.a.NumberSetting;

import cpw.mods.fml.common.gameevent.TickEvent.PlayerTickEvent;

import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.entity.projectile.EntityFishHook;
import net.minecraft.item.Item;
import net.minecraft.item.ItemFishingRod;
import net.minecraft.item.ItemStack;

public class AutoFishing extends com.sun.jna.z.a.d.ModuleBase {
	
	/**
	 * The ItemStack of the rod to use.
	 */
	ItemStack rodCandidate;
	/**
	 * This indicates whether the player has already cast.
	 */
	boolean hasCast;
	/**
	 * The bobber/fish hook.
	 */
	EntityFishHook bobber;
	/**
	 * Timer restarted when a rod is selected; the module turns itself off once the delay has elapsed.
	 */
	com.sun.jna.z.a.f.Stopwatch timer;
	/**
	 * The slot which was in use when this module was turned on.
	 */
	int savedSlot;
	/**
	 * Setting for the delay before the module turns itself off.
	 */
	NumberSetting delaySetting;
	/**
	 * Keeps the worker loop running, only true between onEnable() and stopWorker().
	 */
	boolean running;
	/**
	 * Worker thread running work(). If null, the worker is created.
	 */
	com.sun.jna.z.a.d.ModuleWorker worker;
	
	/**
	 * Counts instances created while disabled is set.
	 */
	public static int instanceCount = 0;
	
	public static boolean pausedFlag = false;
	public static int retryCount = 0;
	public static int maxRetries = 0;
	public static int idleTicks = 0;
	public static boolean reelFlag = false;
	public static boolean castFlag = false;
	public static int lastBiteTick = 0;
	public static boolean swapFlag = false;
	public static boolean guardFlag = false;
	public static int catchCount = 0;
	public static boolean debugFlag = false;
	public static boolean silentFlag = false;
	public static int biteDelay = 0;
	public static boolean soundFlag = false;
	public static int fishCount = 0;
	public static boolean invertFlag = false;
	public static boolean checkFlag = false;
	public static boolean disabled = false;

	public AutoFishing() {
		super(STRINGS[1], com.sun.jna.z.a.d.ModuleCategory.Utility, -16777216/* opaque black */);
		boolean isDisabled = disabled;
		timer = new com.sun.jna.z.a.f.Stopwatch();
		delaySetting = new com.sun.jna.z.a.e.a.a.a.a.a.SliderSetting(STRINGS[0], 500.0, 100.0, 1000.0, 1.0, com.sun.jna.z.a.e.a.a.a.a.NumberType.INTEGER);
		if(isDisabled)
			++instanceCount;
	}
	
	@Override
	/**
	 * Selects a fishing rod from the hotbar, then casts it and tracks the bobber.
	 */
	public void onPlayerTick(PlayerTickEvent e) {boolean isDisabled = disabled;
		if(isDisabled || rodCandidate == null) {
			InventoryPlayer inventory = getPlayer().field_71071_by;
			for(int slot = 0; slot < 9; ++slot) {
				rodCandidate = inventory.field_70462_a[slot];
				if(isDisabled || rodCandidate == null) continue;
				Item item = rodCandidate.func_77973_b();
				if(isDisabled || item != null && item instanceof ItemFishingRod) {
					getPlayer().field_71071_by.field_70461_c = slot;
					timer.reset();
					break;
				}
				rodCandidate = null;
			}
		} else {
			if(isDisabled || !hasCast) {
				getMinecraft().field_71442_b.func_78769_a(getPlayer(), getMinecraft().field_71441_e, rodCandidate);
				hasCast = true;
			}
			bobber = getPlayer().field_71104_cf;
		}
	}

	@Override
	/**
	 * Worker loop: turns the module off once something is hooked or the delay has elapsed.
	 */
	public void work() {
		boolean isDisabled = disabled;
		while(running) {
			try {
				Thread.sleep(5);
				
				boolean done = isToggled();
				
				if(isDisabled || done) {
					done = false;
					if(isDisabled || bobber != null) done = bobber.field_146043_c != null;
					if(isDisabled || timer.hasPassed((long)delaySetting.getValue()) || done) {
						setToggled(false);
					}
				}
			} catch(InterruptedException ex) {
				ex.printStackTrace();
				if(!isDisabled) continue;
				break;
			}
		}
	}

	@Override
	/**
	 * Stops the worker and releases it.
	 */
	public void stopWorker() {
		boolean disabled = AutoFishing.disabled;
		running = false;
		if(disabled || worker != null) worker.thread = null;
		worker = null;
	}
	
	@Override
	/**
	 * If the worker doesn't exist, the worker is created.
	 */
	public void onEnable() {boolean isDisabled = disabled;
		running = true;
		if(isDisabled || worker == null) {
			worker = new com.sun.jna.z.a.d.ModuleWorker(this);
			worker.start();
		}
		savedSlot = getPlayer().field_71071_by.field_70461_c;
	}
	
	@Override
	/**
	 * Reverts to the selected slot.
	 */
	public void onDisable() {
		getPlayer().field_71071_by.field_70461_c = savedSlot;
		boolean disable = disabled;
		savedSlot = 0;
		rodCandidate = null;
		hasCast = false;
		bobber = null;
		if(instanceCount != 0) disabled = !disable;
	}

	@Override
	public com.sun.jna.z.a.e.a.a.a.a.Setting[] getSettings() {
		return new com.sun.jna.z.a.e.a.a.a.a.Setting[] {delaySetting};
	}
	
	private static final String[] STRINGS;
	
	static {
		String[] strings = new String[2];
		int count = 0;
		// Packed encoded strings, each preceded by its length except the first, which is 5 long
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = 5;
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0:
						key = 116;
						break;
					case 1:
						key = 97;
						break;
					case 2:
						key = 63;
						break;
					case 3:
						key = 50;
						break;
					case 4:
						key = 65;
						break;
					case 5:
						key = 228;
						break;
					default:
						key = 152;
						break;
				}
				chars[j] = (char) (chars[j] ^ key);
				j++;
			} while (j < chars.length);
			strings[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(offset);
		}
		STRINGS = strings;
	}

}
