package com.sun.jna.z.a.d;

import com.sun.jna.render.TeamFilter;
import com.sun.jna.z.a.e.a.a.a.a.Setting;
import com.sun.jna.z.a.modules.Module;
import com.sun.jna.z.a.modules.ScreenListener;

import cpw.mods.fml.common.gameevent.TickEvent.PlayerTickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.entity.Entity;
import net.minecraftforge.event.entity.living.LivingEvent;

/**
 * The module base: name, category and colour, on/off, and the hooks the modules override.
 * Switching on calls e_3(); switching off calls f() and then g().
 */
public abstract class ModuleBase extends Module {
    private volatile boolean enabled;

    public ModuleBase(String name, Category category, int color) {
        super(name, ScreenListener.valueOf(category.name()), color);
    }

    public Minecraft b() {
        return Minecraft.func_71410_x();
    }

    public EntityPlayerSP c() {
        return b().field_71439_g;
    }

    /**
     * Whether the module is on.
     */
    public boolean c_3() {
        return this.enabled;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void toggle() {
        this.a(!this.enabled);
    }

    /**
     * Switches the module on or off; nothing happens if it already is.
     */
    public synchronized void a(boolean on) {
        if (on == this.enabled) {
            return;
        }
        this.enabled = on;
        if (on) {
            this.e_3();
        } else {
            this.f();
            this.g();
        }
    }

    /**
     * Called every player tick while the module is on.
     */
    public void a(PlayerTickEvent event) {
    }

    /**
     * Called for every living entity update while the module is on.
     */
    public void a(LivingEvent.LivingUpdateEvent event) {
    }

    /**
     * Called after the world is drawn while the module is on.
     */
    public void b(float partialTicks) {
    }

    /**
     * Called when the module is switched on.
     */
    public void e_3() {
    }

    /**
     * Called when the module is switched off: resets its state.
     */
    public void f() {
    }

    /**
     * Called when the module is switched off, after f(): stops its worker.
     */
    public void g() {
    }

    /**
     * The worker's body, run by ModuleWorker.start().
     */
    public void h() {
    }

    /**
     * The module's settings.
     */
    public Setting[] k() {
        return new Setting[0];
    }

    /**
     * Whether the entity is on the player's team.
     */
    public boolean c(Entity entity) {
        return Friends.list.isOnSameTeam(entity);
    }

    /**
     * Whether the entity is a friend.
     */
    public boolean d(Entity entity) {
        return Friends.list.isFriend(entity);
    }

    private static final class Friends {
        static final TeamFilter list = new TeamFilter();
    }
}
