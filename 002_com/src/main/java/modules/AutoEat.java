package modules;

import com.sun.jna.modules.c;
import com.sun.jna.modules.j;
import com.sun.jna.z.a.f.a.a.a.a.ToggleSetting;
import com.sun.jna.z.a.f.a.a.a.a.Setting;
import com.sun.jna.z.a.f.a.a.a.a.NumberSetting;
import com.sun.jna.z.a.f.a.a.a.a.a.SwitchSetting;
import com.sun.jna.fontrender.Stopwatch;

import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemPotion;
import net.minecraft.item.ItemSoup;
import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class AutoEat extends c
{
    int pendingFood = 0;
    int savedSlot;
    CopyOnWriteArrayList<j> eatQueue = new CopyOnWriteArrayList<>();
    InventoryPlayer inventory;
    Stopwatch timer = new Stopwatch();
    boolean eating;
    Stopwatch clock = new Stopwatch();
    NumberSetting delaySetting;
    ToggleSetting potionSetting;
    ToggleSetting soupSetting;
    ToggleSetting sneakSetting;
    
    public static boolean flipState;
    public static int counterZ = 0;
    public static boolean paused;
    public static boolean debugMode;
    public static boolean silent;
    public static int retryCount;
    public static boolean logging;
    public static boolean sortEnabled;
    public static int tickCounter;
    public static int maxFood;
    public static boolean checkHealth;
    public static int eatDelay;
    public static boolean rotate;
    public static int slotIndex;
    public static boolean lockSlot;
    public static boolean waitingForFood;
    public static int hotbarSlot;
    public static boolean instantEat;
    public static boolean noSneak;
    public static boolean flagR;
    
    public AutoEat()
    {
        super(strings[7], com.sun.jna.z.a.e.ModuleCategory.Utility, 0);

        this.delaySetting = new com.sun.jna.z.a.f.a.a.a.a.a.SliderSetting(strings[6], 100.0, 0.0, 200.0, 1);
        this.potionSetting = new SwitchSetting(strings[3], true);
        this.soupSetting = new SwitchSetting(strings[0]);
        this.sneakSetting = new SwitchSetting(strings[1], true);
        if (flagR)
        {
            flipState = !flipState;
        }
    }
    
    @Override
    public void onTick(TickEvent.PlayerTickEvent event)
    {
        int flag = flagR ? 1 : 0;
        long time = clock.elapsed();
        
        // With flagR set, the tick only marks eating when exactly 50 ms have passed
        if (flag != 0)
        {
            if (time == 50L)
            {
                eating = true;
            }
            return;
        }
        
        if (time <= 50L)
        {
            return;
        }
        clock.reset();
        
        boolean queueEmpty;
        try
        {
            queueEmpty = eatQueue.isEmpty();
        }
        catch (Exception ex)
        {
            setToggled(false);
            return;
        }
        
        try
        {
            if (!queueEmpty)
            {
                if (timer.hasPassed((long) delaySetting.getValue()))
                {
                    j entry = this.eatQueue.get(0);
                    eat(entry);
                    this.eatQueue.remove(entry);
                    timer.reset();
                }
                return;
            }
            else if (eating && timer.hasPassed((long) delaySetting.getValue()))
            {
                setToggled(false);
                return;
            }
            
            for (int index = 0; index < 10; ++index)
            {
                if (index == 9)
                {
                    if (eatQueue.isEmpty())
                    {
                        setToggled(false);
                    }
                    break;
                }
                
                ItemStack held = inventory.field_70462_a[index];
                
                if (held == null)
                {
                    continue;
                }
                
                Item heldItem = held.func_77973_b();
                
                if (heldItem != null && heldItem instanceof ItemPotion && this.potionSetting.isOn())
                {
                    ItemPotion potion = (ItemPotion) heldItem;
                    
                    if (potion.func_77832_l(held).toString().contains(strings[4]) && potion.func_77832_l(held).toString().contains(strings[5]))
                    {
                        String result = potion.func_77832_l(held).get(0).toString();
                        
                        int heal = 0;
                        
                        if (result.contains(strings[2]))
                        {
                            heal += 4 * Integer.parseInt(potion.func_77832_l(held).get(0).toString().split(strings[2])[1].split("")[0]);
                        }
                        else
                        {
                            heal += 4;
                        }
                        
                        if (pendingFood + heal + Math.floor(getPlayer().func_110143_aJ()) > 20)
                        {
                            continue;
                        }
                        pendingFood += heal;
                        eatQueue.add(new j(index, held));
                        eating = true;
                    }
                }
                else if (heldItem != null && heldItem instanceof ItemSoup && soupSetting.isOn())
                {
                    if (pendingFood + 8 + Math.floor(getPlayer().func_110143_aJ()) <= 20.0)
                    {
                        pendingFood += 8;
                        this.eatQueue.add(new j(index, held));
                        eating = true;
                    }
                }
                
                if (index == 8 && eatQueue.isEmpty())
                {
                    setToggled(false);
                }
            }
            
            if (eatQueue.isEmpty())
            {
                return;
            }
            eating = true;
        }
        catch (Exception ex)
        {
            setToggled(false);
        }
    }
    
    void eat(j entry)
    {
        getPlayer().field_71071_by.field_70461_c = entry.a;
        int flag = flagR ? 1 : 0;
        getMinecraft().field_71442_b.func_78769_a(getPlayer(), getMinecraft().field_71441_e, entry.b);
        if ((entry.b.func_77973_b() instanceof ItemSoup) && (flag != 0 || this.sneakSetting.isOn()))
        {
            getMinecraft().field_71439_g.func_71040_bB(true);
        }
        if (flipState)
        {
            flagR = flag == 0;
        }
    }
    
    @Override
    public void onEnable()
    {
        inventory = getPlayer().field_71071_by;
        savedSlot = inventory.field_70461_c;
    }
    
    @Override
    public void onDisable()
    {
        int flag = flagR ? 1 : 0;
        if (flag == 0)
        {
            if (this.eating)
            {
                getPlayer().field_71071_by.field_70461_c = savedSlot;
            }
            eatQueue.clear();
            pendingFood = 0;
        }
        this.eating = false;
    }
    
    @Override
    public Setting[] getSettings()
    {
        return new Setting[]{delaySetting, potionSetting, sneakSetting, soupSetting};
    }
    
    private static final String[] strings;
    
    static
    {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0004';
        int position = -1;
        boolean lastBlock = false;
        while (true)
        {
            position++;
            String part = data.substring(position, position + partLength);
            char[] chars = part.toCharArray();
            int charIndex = 0;
            // XOR every character with a repeating seven-value key
            do
            {
                int key;
                switch (charIndex % 7)
                {
                    case 0:
                        key = 206;
                        break;
                    case 1:
                        key = 200;
                        break;
                    case 2:
                        key = 80;
                        break;
                    case 3:
                        key = 84;
                        break;
                    case 4:
                        key = 101;
                        break;
                    case 5:
                        key = 59;
                        break;
                    default:
                        key = 99;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ key);
                charIndex++;
            }
            while (charIndex < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength)
            {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u0005';
            position = -1;
            lastBlock = true;
        }
        strings = decoded;
    }
}
