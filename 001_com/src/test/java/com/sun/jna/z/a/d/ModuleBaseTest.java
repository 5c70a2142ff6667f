package com.sun.jna.z.a.d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.jna.z.client.ClientController;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent.PlayerTickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;

/** The module base, its worker and the client core's event hand-off. */
class ModuleBaseTest {
    /** Runs like the given modules: onEnable() starts the worker, stopWorker() stops it, work() loops while running. */
    static class WorkerModule extends ModuleBase {
        final List<String> calls = new ArrayList<>();
        volatile boolean running;
        volatile int loops;
        ModuleWorker worker;
        boolean offAtOnce;

        WorkerModule() {
            super("Worker", ModuleCategory.Utility, 0);
        }

        @Override
        public void onEnable() {
            calls.add("enable");
            running = true;
            worker = new ModuleWorker(this);
            worker.start();
            if (offAtOnce) {
                setToggled(false);
            }
        }

        @Override
        public void onDisable() {
            calls.add("reset");
        }

        @Override
        public void stopWorker() {
            calls.add("stop");
            running = false;
            worker.thread = null;
        }

        @Override
        public void work() {
            while (running) {
                loops++;
                Thread.yield();
            }
        }

        @Override
        public void onPlayerTick(PlayerTickEvent event) {
            calls.add("tick");
        }

        @Override
        public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
            calls.add("living");
        }

        @Override
        public void onRenderWorld(float partialTicks) {
            calls.add("render");
        }
    }

    final Minecraft mc = Minecraft.func_71410_x();
    WorkerModule module;

    @BeforeEach
    void setUp() {
        mc.field_71439_g = new EntityPlayerSP("me");
        mc.field_71441_e = new World();
        mc.field_71441_e.field_72996_f.add(mc.field_71439_g);
        mc.func_147108_a(null);
        ClientController.instance.modules.entries.clear();
        module = new WorkerModule();
        ClientController.instance.modules.add(module);
    }

    @Test
    void workerRunsWhileOnAndHooksAreCalledOnlyWhileOn() throws Exception {
        mc.func_71407_l();
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(0.5f));
        assertTrue(module.calls.isEmpty());

        module.toggle();
        Thread thread = module.worker.thread;
        assertTrue(module.isToggled());
        waitFor(() -> module.loops > 0);
        mc.func_71407_l();
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(0.5f));
        assertEquals(List.of("enable", "tick", "living", "render"), module.calls);

        module.toggle();
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertNull(module.worker.thread);
        FMLCommonHandler.instance().bus().post(new PlayerTickEvent(mc.field_71439_g));
        assertEquals(List.of("enable", "tick", "living", "render", "reset", "stop"), module.calls);
    }

    @Test
    void switchingToTheSameStateDoesNothingAndAModuleMaySwitchItselfOffOnEnable() {
        module.setToggled(false);
        assertTrue(module.calls.isEmpty());
        module.setToggled(true);
        module.setToggled(true);
        assertEquals(List.of("enable"), module.calls);
        module.setToggled(false);

        module.calls.clear();
        module.offAtOnce = true;
        module.setToggled(true);
        assertFalse(module.isEnabled());
        assertEquals(List.of("enable", "reset", "stop"), module.calls);
        assertNull(module.worker.thread);
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int n = 0; n < 200 && !condition.getAsBoolean(); n++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
