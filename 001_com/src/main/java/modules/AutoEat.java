package modules;

import com.sun.jna.z.a.modules.CategoryAlias;
import com.sun.jna.z.a.modules.ModuleBaseAlias;
import com.sun.jna.z.a.modules.HotbarItem;
import com.sun.jna.z.a.e.a.a.a.a.a.SwitchSetting;
import com.sun.jna.z.a.e.a.a.a.a.ToggleSetting;
import com.sun.jna.z.a.e.a.a.a.a.Setting;
import com.sun.jna.z.a.e.a.a.a.a.NumberSetting;
import com.sun.jna.render.StopwatchAlias;

import cpw.mods.fml.common.gameevent.TickEvent.PlayerTickEvent;

import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemPotion;
import net.minecraft.item.ItemSoup;
import net.minecraft.item.ItemStack;

public class AutoEat extends ModuleBaseAlias {

    int pendingNutrition;
    int savedSlot;
    CopyOnWriteArrayList<HotbarItem> pendingEats;
    InventoryPlayer inventory;
    StopwatchAlias eatTimer;
    boolean isEating;
    StopwatchAlias tickTimer;
    NumberSetting delaySetting;
    ToggleSetting potionSetting;
    ToggleSetting soupSetting;
    ToggleSetting sneakSetting;

    public static int instanceCount;
    public static boolean swapped;
    public static int cooldownTicks;
    public static int maxTicks;
    public static int tickCounter;
    public static boolean sneaking;
    public static boolean eatingPotion;
    public static int hungerThreshold;
    public static boolean enabledFlag;
    public static boolean waitingForFood;
    public static int retryCount;
    public static boolean ready;
    public static boolean paused;
    public static int lastSlot;
    public static boolean active;
    public static int pollCount;
    public static boolean blocked;
    public static boolean scanning;
    public static boolean debugMode;
    private static final String[] strings;

    // Decodes the string table: length-prefixed chunks, each XORed with a 7-value key cycle
    static {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunk = '\f';
        int pos = -1;
        boolean secondPart = false;
        while (true) {
            pos++;
            String part = data.substring(pos, pos + chunk);
            char[] chars = part.toCharArray();
            int p = 0;
            do {
                int key;
                switch (p % 7) {
                    case 0:
                        key = 60;
                        break;
                    case 1:
                        key = 189;
                        break;
                    case 2:
                        key = 130;
                        break;
                    case 3:
                        key = 55;
                        break;
                    case 4:
                        key = 124;
                        break;
                    case 5:
                        key = 84;
                        break;
                    default:
                        key = 81;
                        break;
                }
                chars[p] = (char) (chars[p] ^ key);
                p++;
            } while (p < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunk;
            if (pos < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            length = data.length();
            chunk = '\u0004';
            pos = -1;
            secondPart = true;
        }
        strings = decoded;
    }

    public AutoEat() {
        super(strings[2], CategoryAlias.Utility, 0);
        this.pendingNutrition = 0;
        this.pendingEats = new CopyOnWriteArrayList<>();
        this.eatTimer = new StopwatchAlias();
        this.tickTimer = new StopwatchAlias();
        this.delaySetting = new com.sun.jna.z.a.e.a.a.a.a.a.SliderSetting(strings[5], 100.0, 0.0, 200.0, 1);
        this.potionSetting = new SwitchSetting(strings[3], true);
        this.soupSetting = new SwitchSetting(strings[1]);
        this.sneakSetting = new SwitchSetting(strings[7], true);
        if (debugMode) instanceCount++;
    }

    @Override
    public void onPlayerTick(PlayerTickEvent event) {
        if (tickTimer.elapsed() > 50L) {
            tickTimer.reset();
            try {
                if (!pendingEats.isEmpty()) {
                    if (eatTimer.hasPassed((long) delaySetting.getValue())) {
                        HotbarItem entry = pendingEats.get(0);
                        eatEntry(entry);
                        pendingEats.remove(entry);
                        eatTimer.reset();
                    }
                    return;
                } else if (this.isEating && eatTimer.hasPassed((long) delaySetting.getValue())) {
                    this.setToggled(false);
                    return;
                }

                for (int i = 0; i < 9; ++i) {
                    ItemStack stack = inventory.field_70462_a[i];
                    if (stack == null) continue;
                    Item item = stack.func_77973_b();
                    if (item instanceof ItemPotion && potionSetting.isOn()) {
                        ItemPotion pot = (ItemPotion)item;
                        if (pot.func_77832_l(stack).toString().contains(strings[0]) && pot.func_77832_l(stack).toString().contains(strings[6])) {
                            int effectAmplifier = 0;
                            if (pot.func_77832_l(stack).get(0).toString().contains(strings[4])) {
                                String ampPart = pot.func_77832_l(stack).get(0).toString().split(strings[4])[1];
                                effectAmplifier += 4 * Integer.parseInt(ampPart.split("")[0]);
                            } else {
                                effectAmplifier += 4;
                            }
                            if ((double)(pendingNutrition + effectAmplifier) + Math.floor(getPlayer().func_110143_aJ()) > 20.0) continue;
                            pendingNutrition += effectAmplifier;
                            pendingEats.add(new HotbarItem(i, stack));
                            isEating = true;
                        }
                    } else if (item instanceof ItemSoup && soupSetting.isOn() && (double)(pendingNutrition + 8) + Math.floor(getPlayer().func_110143_aJ()) <= 20.0) {
                        pendingNutrition += 8;
                        pendingEats.add(new HotbarItem(i, stack));
                        isEating = true;
                    }
                    if (i == 8 && pendingEats.isEmpty()) {
                        this.setToggled(false);
                    }
                }
                if (pendingEats.isEmpty()) {
                    this.setToggled(false);
                }
                if (pendingEats.isEmpty()) return;
                this.isEating = true;
            }
            catch (Exception exception) {
                this.setToggled(false);
            }
        }
    }

    void eatEntry(HotbarItem entry) {
        getPlayer().field_71071_by.field_70461_c = entry.slot;
        getMinecraft().field_71442_b.func_78769_a(getPlayer(), getMinecraft().field_71441_e, entry.stack);
        boolean isSoup = entry.stack.func_77973_b() instanceof ItemSoup;
        if (isSoup && sneakSetting.isOn()) {
            getMinecraft().field_71439_g.func_71040_bB(true);
        }

        if (instanceCount != 0) debugMode = !debugMode;
    }

    @Override
    public void onEnable() {
        this.inventory = getPlayer().field_71071_by;
        this.savedSlot = this.inventory.field_70461_c;
    }

    @Override
    public void onDisable() {
        if (!debugMode) {
            if (this.isEating) {
                getPlayer().field_71071_by.field_70461_c = this.savedSlot;
            }
            this.pendingEats.clear();
            this.pendingNutrition = 0;
        }
        this.isEating = false;
    }

    @Override
    public Setting[] getSettings() {
        return new Setting[]{this.delaySetting, this.potionSetting, this.sneakSetting, this.soupSetting};
    }

}
