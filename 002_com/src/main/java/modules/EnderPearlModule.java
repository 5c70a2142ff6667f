package modules;

import com.sun.jna.z.a.f.a.a.a.a.NumberSetting;
import com.sun.jna.z.a.f.a.a.a.a.Setting;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemEnderPearl;
import net.minecraft.item.ItemStack;

public class EnderPearlModule extends com.sun.jna.z.a.e.ModuleBase
{
    com.sun.jna.z.a.e.ModuleWorker listener;

    boolean running;

    InventoryPlayer inventory;

    int savedSlot;

    NumberSetting delay;

    public static boolean toggled;
    public static int tickCounter;

    public static boolean flagU;
    public static boolean flagV;
    public static boolean flagW;

    public static int countX;
    public static boolean flagY;
    public static boolean flagZ;

    public static int countA;
    public static int countB;

    public static boolean flagC;
    public static int countD;

    public static boolean flagE;
    public static int countF;

    public static boolean flagG;

    public static boolean flagH;
    public static int countI;

    public static boolean flagJ;
    public static boolean flagK;
    public static boolean flagL;

    public EnderPearlModule()
    {
        super(strings[0], com.sun.jna.z.a.e.ModuleCategory.Utility, 0);

        boolean inverted = flagL;
        delay = new com.sun.jna.z.a.f.a.a.a.a.a.SliderSetting(strings[1], 100.0, 0.0, 200.0, 1);

        if(toggled) {
            flagL = !inverted;
        }
    }

    @Override
    public void work()
    {
        // Press and release the use-item key once to throw the held pearl
        int keyCode = getMinecraft().field_71474_y.field_74313_G.func_151463_i();
        KeyBinding.func_74510_a(keyCode, true);
        KeyBinding.func_74507_a(keyCode);
        KeyBinding.func_74510_a(keyCode, false);
        try
        {
            Thread.sleep((long) delay.getValue());
        }
        catch (InterruptedException localInterruptedException)
        {
        }
        inventory.field_70461_c = savedSlot;
    }

    @Override
    public void onEnable()
    {
        running = true;
        boolean inverted = flagL;
        EnderPearlModule self = this;
        if(!inverted) {
            if (self.listener == null) {
                listener = new com.sun.jna.z.a.e.ModuleWorker(this);
            }
            inventory = getPlayer().field_71071_by;
            self = this;
        }

        self.savedSlot = inventory.field_70461_c;
        // Select the first ender pearl in the hotbar and trigger the throw
        for (int i = 0; i < 9; i++)
        {
            ItemStack localItemStack = inventory.field_70462_a[i];
            if(inverted) return;
            ItemStack stack = localItemStack;
            if(!inverted) {
                if (stack == null)  {
                    if (!inverted) continue;
                    toggled = !toggled;
                }

                stack = localItemStack;
            }

            Item item = stack.func_77973_b();
            if(!inverted) {
                if (!(item instanceof ItemEnderPearl)) continue;

                inventory.field_70461_c = i;
                listener.start();
                if (!inverted) break;
            }
        }
        setToggled(false);
    }

    @Override
    public Setting[] getSettings()
    {
        return new Setting[]{delay};
    }

    @Override
    public void stopWorker()
    {
        boolean inverted = flagL;
        running = false;
        EnderPearlModule self = this;
        if(!inverted) {
            if (self.listener != null) {
                listener.thread = null;
            }
            self = this;
        }

        self.listener = null;
    }

    private static final String[] strings;
    // Decodes the XOR-obfuscated string table
    static
    {
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";

        int length = encoded.length();

        int chunk = 10;
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunk).toCharArray();

            int r = 0;
            do {
                int key;
                switch (r % 7) {
                    case 0:
                        key = 17;
                        break;

                    case 1:
                        key = 141;
                        break;

                    case 2:
                        key = 250;
                        break;

                    case 3:
                        key = 219;
                        break;

                    case 4:
                        key = 118;
                        break;

                    case 5:
                        key = 164;
                        break;

                    default:
                        key = 188;
                        break;
                }

                chars[r] = (char) (chars[r] ^ key);
                r++;
            } while (r < chars.length);

            decoded[index++] = new String(chars).intern();

            if ((pos += chunk) < length) {
                chunk = encoded.charAt(pos);
                continue;
            }
            break;
        }

        strings = decoded;
    }
}
