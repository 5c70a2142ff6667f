package com.sun.jna.z.a.e;

import com.sun.jna.modules.Category;
import com.sun.jna.modules.Module;
import com.sun.jna.z.a.f.a.a.a.a.Setting;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Module base: a(true) switches the module on and calls e_3(), a(false) switches it off and calls f() then g().
 * The client core calls the tick and render hooks of modules that are on only.
 */
public abstract class ModuleBase extends Module {
    public Minecraft a_2 = Minecraft.func_71410_x();
    private volatile boolean enabled;

    public ModuleBase(String name, ModuleCategory category, int color) {
        super(name, Category.valueOf(category.name()), color);
    }

    public Minecraft b() {
        return a_2;
    }

    public EntityPlayer c() {
        return a_2.field_71439_g;
    }

    public void a(boolean on) {
        if (on == enabled) {
            return;
        }
        enabled = on;
        if (on) {
            e_3();
        }
        else {
            f();
            g();
        }
    }

    public boolean c_3() {
        return enabled;
    }

    @Override
    public boolean isToggled() {
        return enabled;
    }

    @Override
    public void toggle() {
        a(!enabled);
    }

    /** Tick hook. */
    public void a(TickEvent.PlayerTickEvent event) {
    }

    /** World render hook. */
    public void a(float partialTicks) {
    }

    /** Switched on. */
    public void e_3() {
    }

    /** Switched off: reset. */
    public void f() {
    }

    /** Switched off: stop the worker. */
    public void g() {
    }

    /** Worker body, run by ModuleWorker on its own thread. */
    public void h() {
    }

    public Setting[] k() {
        return new Setting[0];
    }
}
