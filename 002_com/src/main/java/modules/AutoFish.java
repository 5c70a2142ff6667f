package modules;

import com.sun.jna.z.a.f.a.a.a.a.NumberSetting;
import com.sun.jna.fontrender.Stopwatch;

import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.entity.projectile.EntityFishHook;
import net.minecraft.item.Item;
import net.minecraft.item.ItemFishingRod;
import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class AutoFish extends com.sun.jna.z.a.e.ModuleBase {

    int previousSlot;
    ItemStack currentStack;
    boolean rightClicked;
    EntityFishHook hook;

    Stopwatch timer = new Stopwatch();

    NumberSetting delay = new com.sun.jna.z.a.f.a.a.a.a.a.SliderSetting(strings[1], 500.0, 100.0, 1000.0, 1.0, com.sun.jna.z.a.f.a.a.a.a.NumberType.INTEGER);

    boolean running;

    com.sun.jna.z.a.e.ModuleWorker watcher;

    public static boolean restoreOnDisable;
    public static int counter;
    public static boolean flagX;
    public static boolean flagY;
    public static boolean flagZ;
    public static int countA;
    public static boolean flagB;
    public static boolean flagC;
    public static int countD;
    public static int countE;
    public static boolean flagF;
    public static int countG;
    public static boolean flagH;
    public static int countI;
    public static boolean flagJ;
    public static boolean flagK;
    public static int countL;
    public static boolean flagM;
    public static boolean flagN;
    // Switches every method onto its alternate path when set
    public static boolean flagO;
    private static final String[] strings;

    public AutoFish() {
        super(strings[0], com.sun.jna.z.a.e.ModuleCategory.Utility, -16777216);
        if (flagO) {
            restoreOnDisable = !restoreOnDisable;
        }
    }

    @Override
    public void onTick(TickEvent.PlayerTickEvent event) {
        boolean inverted = flagO;

        if (!inverted && currentStack != null) {
            if (!rightClicked) {
                getMinecraft().field_71442_b.func_78769_a(getPlayer(), getMinecraft().field_71441_e, currentStack);
                rightClicked = true;
            }
            hook = getPlayer().field_71104_cf;
            return;
        }

        // Look for a fishing rod in the hotbar and select it
        InventoryPlayer inventory = getPlayer().field_71071_by;
        for (int i = 0; i < 9; i++) {
            currentStack = inventory.field_70462_a[i];
            if (!inverted && currentStack == null) {
                continue;
            }
            Item currentItem = currentStack.func_77973_b();
            if (inverted) {
                break;
            }
            if (currentItem != null && currentItem instanceof ItemFishingRod) {
                getPlayer().field_71071_by.field_70461_c = i;
                timer.reset();
                return;
            }
        }
        currentStack = null;
    }

    @Override
    public void work() {
        boolean inverted = flagO;
        while (running) {
            try {
                Thread.sleep(5L);
                boolean enabled = isEnabled();
                if (inverted) {
                    setToggled(false);
                    continue;
                }
                if (!enabled) {
                    continue;
                }
                boolean catchHook = hook != null && hook.field_146043_c != null;
                // Disable once the delay has passed or something is on the hook
                if (timer.hasPassed((long) delay.getValue()) || catchHook) {
                    setToggled(false);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                if (inverted) {
                    break;
                }
            }
        }
    }

    @Override
    public void stopWorker() {
        running = false;
        if (!flagO && watcher != null) {
            watcher.thread = null;
        }
        watcher = null;
    }

    @Override
    public void onEnable() {
        boolean inverted = flagO;
        running = true;
        if (!inverted && watcher == null) {
            watcher = new com.sun.jna.z.a.e.ModuleWorker(this);
            watcher.start();
        }
        previousSlot = getPlayer().field_71071_by.field_70461_c;
    }

    @Override
    public void onDisable() {
        getPlayer().field_71071_by.field_70461_c = previousSlot;
        boolean inverted = flagO;
        previousSlot = 0;
        currentStack = null;
        rightClicked = false;
        hook = null;
        if (restoreOnDisable) {
            flagO = !inverted;
        }
    }

    @Override
    public com.sun.jna.z.a.f.a.a.a.a.Setting[] getSettings() {
        return new com.sun.jna.z.a.f.a.a.a.a.Setting[]{delay};
    }

    // Decodes the XOR-encrypted string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\b';
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 206;
                        break;
                    case 1:
                        key = 177;
                        break;
                    case 2:
                        key = 228;
                        break;
                    case 3:
                        key = 42;
                        break;
                    case 4:
                        key = 80;
                        break;
                    case 5:
                        key = 103;
                        break;
                    default:
                        key = 119;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
