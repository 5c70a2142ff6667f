package com.sun.jna.client;

import com.sun.jna.clickgui.SettingsGroup;
import com.sun.jna.commands.CommandHandler;
import com.sun.jna.core.state.ModuleRegistry;
import com.sun.jna.modules.Module;
import com.sun.jna.z.a.e.ModuleBase;

import modules.AutoFish;
import modules.EnderPearlModule;
import modules.NameTagRenderer;

import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * The client: its modules, chat commands and HUD. The host calls start() once, then the hooks below:
 * each tick, each world and HUD frame, each key press and each chat line the player sends.
 */
public class ClientCore {
    public static final ClientCore instance = new ClientCore();
    public final ModuleManager moduleManager = new ModuleManager();
    private CommandHandler commandHandler;
    private SettingsGroup hud;

    public void start() {
        ModuleRegistry.register(new AutoFish());
        ModuleRegistry.register(new EnderPearlModule());
        ModuleRegistry.register(new NameTagRenderer());
        commandHandler = new CommandHandler();
        hud = new SettingsGroup();
    }

    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        for (Module module : moduleManager.modules.values()) {
            if (module instanceof ModuleBase && ((ModuleBase)module).isEnabled()) {
                ((ModuleBase)module).onTick(event);
            }
        }
    }

    public void onRenderWorld(float partialTicks) {
        for (Module module : moduleManager.modules.values()) {
            if (module instanceof ModuleBase && ((ModuleBase)module).isEnabled()) {
                ((ModuleBase)module).onRenderWorld(partialTicks);
            }
        }
    }

    public void onRenderOverlay() {
        hud.render();
    }

    /** Toggles the modules bound to the key. */
    public void onKey(int key) {
        for (Module module : moduleManager.modules.values()) {
            if (module.getKeyBind() == key) {
                module.toggle();
            }
        }
    }

    public void onChat(String line) {
        commandHandler.dispatch(line);
    }
}
