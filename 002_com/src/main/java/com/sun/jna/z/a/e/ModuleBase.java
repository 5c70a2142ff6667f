package com.sun.jna.z.a.e;

import com.sun.jna.modules.Category;
import com.sun.jna.modules.Module;
import com.sun.jna.z.a.f.a.a.a.a.Setting;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Module base: setToggled(true) switches the module on and calls onEnable(), setToggled(false) switches it off and calls onDisable() then stopWorker().
 * The client core calls the tick and render hooks of modules that are on only.
 */
public abstract class ModuleBase extends Module {
    public Minecraft mc = Minecraft.func_71410_x();
    private volatile boolean enabled;

    public ModuleBase(String name, ModuleCategory category, int color) {
        super(name, Category.valueOf(category.name()), color);
    }

    public Minecraft getMinecraft() {
        return mc;
    }

    public EntityPlayer getPlayer() {
        return mc.field_71439_g;
    }

    public void setToggled(boolean on) {
        if (on == enabled) {
            return;
        }
        enabled = on;
        if (on) {
            onEnable();
        }
        else {
            onDisable();
            stopWorker();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isToggled() {
        return enabled;
    }

    @Override
    public void toggle() {
        setToggled(!enabled);
    }

    /** Tick hook. */
    public void onTick(TickEvent.PlayerTickEvent event) {
    }

    /** World render hook. */
    public void onRenderWorld(float partialTicks) {
    }

    /** Switched on. */
    public void onEnable() {
    }

    /** Switched off: reset. */
    public void onDisable() {
    }

    /** Switched off: stop the worker. */
    public void stopWorker() {
    }

    /** Worker body, run by ModuleWorker on its own thread. */
    public void work() {
    }

    public Setting[] getSettings() {
        return new Setting[0];
    }
}
