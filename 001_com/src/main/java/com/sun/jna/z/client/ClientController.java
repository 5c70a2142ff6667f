package com.sun.jna.z.client;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.sun.jna.z.a.d.ModuleBase;
import com.sun.jna.z.a.modules.Module;
import com.sun.jna.z.threads.input.Bindings;
import com.sun.jna.z.threads.input.ClickGuiScreen;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent.PlayerTickEvent;

import modules.AutoEat;
import modules.AutoFishing;
import modules.AutoRefill;
import modules.PlayerTracers;
import modules.VelocityModifier;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;

import org.lwjgl.input.Keyboard;

/**
 * The client core: the module registry, and the game's events handed to the modules that are on. Right shift
 * opens the click GUI; a module's key toggles it.
 */
public class ClientController {
    public static final ClientController instance = new ClientController();
    public final Modules modules = new Modules();
    private final Set<Integer> held = new HashSet<>();
    private Bindings hud;

    private ClientController() {
        FMLCommonHandler.instance().bus().register(this);
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * The registered modules by name.
     */
    public static class Modules {
        public final Map<String, Module> entries = new LinkedHashMap<>();

        public void add(Module module) {
            this.entries.put(module.getName(), module);
        }
    }

    /**
     * Registers the modules and makes the HUD; the game calls it once when it loads the client.
     */
    public void load() {
        this.modules.add(new AutoEat());
        this.modules.add(new AutoFishing());
        this.modules.add(new AutoRefill());
        this.modules.add(new PlayerTracers());
        this.modules.add(new VelocityModifier());
        this.hud = new Bindings();
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent event) {
        this.pollKeys();
        for (Module module : this.modules.entries.values()) {
            if (module.isEnabled() && module instanceof ModuleBase) {
                ((ModuleBase) module).onPlayerTick(event);
            }
        }
    }

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        for (Module module : this.modules.entries.values()) {
            if (module.isEnabled() && module instanceof ModuleBase) {
                ((ModuleBase) module).onLivingUpdate(event);
            }
        }
    }

    @SubscribeEvent
    public void onRenderWorld(RenderWorldLastEvent event) {
        for (Module module : this.modules.entries.values()) {
            if (module.isEnabled() && module instanceof ModuleBase) {
                ((ModuleBase) module).onRenderWorld(event.partialTicks);
            }
        }
    }

    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent event) {
        if (this.hud != null) {
            this.hud.render();
        }
        ((ClickGuiScreen) TargetManager.getClickGui()).drawOverlay();
    }

    private void pollKeys() {
        Minecraft mc = Minecraft.func_71410_x();
        if (!Keyboard.isCreated() || mc.field_71462_r != null) {
            return;
        }
        if (this.pressed(Keyboard.KEY_RSHIFT)) {
            mc.func_147108_a(TargetManager.getClickGui());
        }
        for (Module module : this.modules.entries.values()) {
            if (module.getKey() != Keyboard.KEY_NONE && this.pressed(module.getKey())) {
                module.toggle();
            }
        }
    }

    /**
     * Whether the key went down since the last look.
     */
    private boolean pressed(int key) {
        if (!Keyboard.isKeyDown(key)) {
            this.held.remove(key);
            return false;
        }
        return this.held.add(key);
    }
}
