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
 * Switching on calls onEnable(); switching off calls onDisable() and then stopWorker().
 */
public abstract class ModuleBase extends Module {
    private volatile boolean enabled;

    public ModuleBase(String name, ModuleCategory category, int color) {
        super(name, ScreenListener.valueOf(category.name()), color);
    }

    public Minecraft getMinecraft() {
        return Minecraft.func_71410_x();
    }

    public EntityPlayerSP getPlayer() {
        return getMinecraft().field_71439_g;
    }

    /**
     * Whether the module is on.
     */
    public boolean isToggled() {
        return this.enabled;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void toggle() {
        this.setToggled(!this.enabled);
    }

    /**
     * Switches the module on or off; nothing happens if it already is.
     */
    public synchronized void setToggled(boolean on) {
        if (on == this.enabled) {
            return;
        }
        this.enabled = on;
        if (on) {
            this.onEnable();
        } else {
            this.onDisable();
            this.stopWorker();
        }
    }

    /**
     * Called every player tick while the module is on.
     */
    public void onPlayerTick(PlayerTickEvent event) {
    }

    /**
     * Called for every living entity update while the module is on.
     */
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
    }

    /**
     * Called after the world is drawn while the module is on.
     */
    public void onRenderWorld(float partialTicks) {
    }

    /**
     * Called when the module is switched on.
     */
    public void onEnable() {
    }

    /**
     * Called when the module is switched off: resets its state.
     */
    public void onDisable() {
    }

    /**
     * Called when the module is switched off, after onDisable(): stops its worker.
     */
    public void stopWorker() {
    }

    /**
     * The worker's body, run by ModuleWorker.start().
     */
    public void work() {
    }

    /**
     * The module's settings.
     */
    public Setting[] getSettings() {
        return new Setting[0];
    }

    /**
     * Whether the entity is on the player's team.
     */
    public boolean isTeammate(Entity entity) {
        return Friends.list.isOnSameTeam(entity);
    }

    /**
     * Whether the entity is a friend.
     */
    public boolean isFriend(Entity entity) {
        return Friends.list.isFriend(entity);
    }

    private static final class Friends {
        static final TeamFilter list = new TeamFilter();
    }
}
