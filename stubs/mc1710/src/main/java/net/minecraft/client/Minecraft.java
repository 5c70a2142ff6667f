// Stand-in of Minecraft 1.7.10's client object (host program, not rebuilt): the one instance,
// its player, world, controller, renderer, screen, settings and font, a tick and screen switching.
package net.minecraft.client;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;

public class Minecraft {
    private static final Minecraft instance = new Minecraft();

    public EntityPlayerSP field_71439_g;
    public World field_71441_e;
    public PlayerControllerMP field_71442_b = new PlayerControllerMP();
    public EntityRenderer field_71460_t = new EntityRenderer();
    public GuiScreen field_71462_r;
    public GameSettings field_71474_y = new GameSettings();
    public FontRenderer field_71466_p = new FontRenderer();
    public int field_71443_c = 854;
    public String field_71426_K = "0 fps, 0 chunk updates";

    public static Minecraft func_71410_x() {
        return instance;
    }

    /** Shows a screen (null closes it); a new screen is initialised first. */
    public void func_147108_a(GuiScreen screen) {
        field_71462_r = screen;
        if (screen != null) {
            screen.func_73866_w_();
        }
    }

    /** One game tick: the inventory key opens the inventory, then the player and living entities update. */
    public void func_71407_l() {
        if (field_71439_g == null) {
            return;
        }
        while (field_71474_y.field_151445_Q.func_151468_f()) {
            if (field_71462_r == null) {
                func_147108_a(new GuiContainer(field_71439_g.field_71069_bz));
            }
        }
        FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(field_71439_g));
        if (field_71441_e != null) {
            for (Entity entity : new java.util.ArrayList<>(field_71441_e.field_72996_f)) {
                if (entity instanceof EntityLivingBase) {
                    MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent((EntityLivingBase) entity));
                }
            }
        }
    }
}
