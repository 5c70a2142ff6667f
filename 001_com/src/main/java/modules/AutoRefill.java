package modules;

import com.sun.jna.z.a.e.a.a.a.a.NumberSetting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemPotion;
import net.minecraft.item.ItemSoup;
import net.minecraft.item.ItemStack;

public class AutoRefill extends com.sun.jna.z.a.d.ModuleBase {
	private static final String[] strings;

	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			// every character is XOR-ed with a key that repeats every seven characters
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 24;
						break;
					case 1:
						key = 98;
						break;
					case 2:
						key = 208;
						break;
					case 3:
						key = 126;
						break;
					case 4:
						key = 40;
						break;
					case 5:
						key = 135;
						break;
					default:
						key = 88;
						break;
				}
				chars[index] = (char) (chars[index] ^ key);
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			lastPart = true;
		}
		strings = decoded;
	}

	NumberSetting delaySetting;
	com.sun.jna.z.a.e.a.a.a.a.ToggleSetting potionsSetting;
	com.sun.jna.z.a.e.a.a.a.a.ToggleSetting soupSetting;
	com.sun.jna.z.a.f.Stopwatch timer;
	List<Integer> pendingSlots;
	boolean hasPending;
	GuiContainer openContainer;
	boolean finished;
	com.sun.jna.z.a.f.Stopwatch inventoryTimer;
	com.sun.jna.z.a.d.ModuleWorker worker;
	boolean running;

	void resetState() {
		if (getMinecraft().field_71462_r != null) {
			getPlayer().func_71053_j();
		}
		this.hasPending = false;
		this.finished = false;
		this.setToggled(false);
	}

	int countEmptyHotbarSlots() {
		int emptyCount = 0;
		InventoryPlayer inventory = getPlayer().field_71071_by;
		int i = 0;
		while (i < 9) {
			ItemStack stack = inventory.field_70462_a[i];
			if (stack == null) {
				++emptyCount;
			}
			++i;
		}
		return emptyCount;
	}

	public AutoRefill() {
		super(strings[0], com.sun.jna.z.a.d.ModuleCategory.Utility, 0);
		this.delaySetting = new com.sun.jna.z.a.e.a.a.a.a.a.SliderSetting(strings[2], 100.0, 0.0, 200.0, 1);
		this.potionsSetting = new com.sun.jna.z.a.e.a.a.a.a.a.SwitchSetting(strings[3], true);
		this.soupSetting = new com.sun.jna.z.a.e.a.a.a.a.a.SwitchSetting(strings[4]);
		this.timer = new com.sun.jna.z.a.f.Stopwatch();
		this.pendingSlots = new ArrayList<>();
		this.inventoryTimer = new com.sun.jna.z.a.f.Stopwatch();
	}

	@Override
	public void work() {
		while (this.running) {
			try {
				Thread.sleep(10L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			if (!isToggled()) {
				continue;
			}
			if (this.finished) {
				try {
					Thread.sleep((long) this.delaySetting.getValue());
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				resetState();
				continue;
			}
			if (!(getMinecraft().field_71462_r instanceof GuiContainer)) {
				this.finished = true;
				continue;
			}
			this.openContainer = (GuiContainer) getMinecraft().field_71462_r;
			if (!this.pendingSlots.isEmpty() && this.hasPending) {
				if (this.openContainer == null) {
					this.setToggled(false);
					continue;
				}
				if (!this.timer.hasPassed((long) this.delaySetting.getValue())) {
					continue;
				}
				// shift-click the next queued slot into the hotbar
				getMinecraft().field_71442_b.func_78753_a(this.openContainer.field_147002_h.field_75152_c,
						this.pendingSlots.get(0).intValue(), 0, 1, getPlayer());
				this.pendingSlots.remove(0);
				this.timer.reset();
				continue;
			}
			if (this.hasPending) {
				this.finished = true;
				continue;
			}
			if (this.openContainer == null) {
				this.finished = true;
				continue;
			}
			int emptySlots = countEmptyHotbarSlots();
			int added = 0;
			int slotIndex = 9;
			while (slotIndex < 36 && added < emptySlots) {
				Slot slot = (Slot) this.openContainer.field_147002_h.field_75151_b.get(slotIndex);
				ItemStack stack = slot.func_75211_c();
				if (stack != null) {
					Item item = stack.func_77973_b();
					if (item != null && item instanceof ItemPotion && this.potionsSetting.isOn()) {
						ItemPotion potion = (ItemPotion) item;
						if (potion.func_77832_l(stack).toString().contains(strings[5])
								&& potion.func_77832_l(stack).toString().contains(strings[1])) {
							this.pendingSlots.add(Integer.valueOf(slotIndex));
							added++;
							this.hasPending = true;
						}
					} else if (item != null && item instanceof ItemSoup && this.soupSetting.isOn()) {
						this.pendingSlots.add(Integer.valueOf(slotIndex));
						added++;
						this.hasPending = true;
					}
				}
				slotIndex++;
			}
			if (this.pendingSlots.isEmpty()) {
				this.finished = true;
			}
		}
	}

	@Override
	public void onEnable() {
		this.running = true;
		if (this.worker == null) {
			this.worker = new com.sun.jna.z.a.d.ModuleWorker(this);
			this.worker.start();
		}
		final int emptyHotbarSlots = this.countEmptyHotbarSlots();
		if (emptyHotbarSlots == 0) {
			this.setToggled(false);
			return;
		}
		boolean found = false;
		for (int i = 9; i < 36; i++) {
			final ItemStack stack = getPlayer().field_71071_by.func_70301_a(i);
			if (stack == null) {
				continue;
			}
			final Item item = stack.func_77973_b();
			if (item != null && item instanceof ItemPotion && this.potionsSetting.isOn()) {
				final ItemPotion potion = (ItemPotion) item;
				if (potion.func_77832_l(stack).toString().contains(strings[5])
						&& potion.func_77832_l(stack).toString().contains(strings[1])) {
					found = true;
				}
				continue;
			}
			if (item == null) {
				continue;
			}
			if (item instanceof ItemSoup && this.soupSetting.isOn()) {
				found = true;
			}
		}
		if (!found) {
			this.setToggled(false);
			return;
		}
		// press the inventory key to open the inventory
		final int inventoryKey = this.getMinecraft().field_71474_y.field_151445_Q.func_151463_i();
		KeyBinding.func_74510_a(inventoryKey, true);
		KeyBinding.func_74507_a(inventoryKey);
		KeyBinding.func_74510_a(inventoryKey, false);
		this.timer.reset();
		this.pendingSlots.clear();
		this.hasPending = false;
	}

	@Override
	public void stopWorker() {
		this.running = false;
		if (this.worker != null) {
			this.worker.thread = null;
		}
		this.worker = null;
	}

	@Override
	public com.sun.jna.z.a.e.a.a.a.a.Setting[] getSettings() {
		return new com.sun.jna.z.a.e.a.a.a.a.Setting[] { this.delaySetting, this.soupSetting,
				this.potionsSetting };
	}
}
