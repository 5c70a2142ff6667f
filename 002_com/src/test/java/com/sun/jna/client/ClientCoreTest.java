package com.sun.jna.client;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jna.core.state.ModuleRegistry;
import com.sun.jna.z.a.e.ModuleCategory;
import com.sun.jna.z.a.e.ModuleBase;
import com.sun.jna.z.a.e.ModuleWorker;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The module base as the client core drives it: hooks and worker run only while a module is on. */
class ClientCoreTest {
    static class Probe extends ModuleBase {
        final AtomicInteger ticks = new AtomicInteger(), frames = new AtomicInteger(), resets = new AtomicInteger();
        volatile boolean working;
        ModuleWorker worker;

        Probe() {
            super("probe", ModuleCategory.Render, -1);
        }

        @Override
        public void onTick(TickEvent.PlayerTickEvent event) {
            ticks.incrementAndGet();
        }

        @Override
        public void onRenderWorld(float partialTicks) {
            frames.incrementAndGet();
        }

        @Override
        public void onEnable() {
            worker = new ModuleWorker(this);
            worker.start();
        }

        @Override
        public void onDisable() {
            resets.incrementAndGet();
        }

        @Override
        public void work() {
            working = true;
            while (isEnabled()) {
                Thread.onSpinWait();
            }
            working = false;
        }
    }

    Probe module;

    @BeforeEach
    void register() {
        ModuleRegistry.modules.clear();
        module = new Probe();
        ModuleRegistry.register(module);
    }

    void frame() {
        ClientCore.instance.onPlayerTick(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, null));
        ClientCore.instance.onRenderWorld(0.5f);
    }

    @Test
    void hooksAndWorkerRunOnlyWhileOn() throws Exception {
        frame();
        assertEquals(0, module.ticks.get() + module.frames.get());
        module.toggle();
        frame();
        assertEquals(1, module.ticks.get());
        assertEquals(1, module.frames.get());
        Thread thread = module.worker.thread;
        while (!module.working) {
            Thread.sleep(5L);
        }
        module.toggle();
        thread.join(2000L);
        assertFalse(module.working);
        assertEquals(1, module.resets.get());
        frame();
        assertEquals(1, module.ticks.get());
    }

    @Test
    void switchingOnTwiceStartsOnce() {
        module.setToggled(true);
        Thread first = module.worker.thread;
        module.setToggled(true);
        assertSame(first, module.worker.thread);
        module.setToggled(false);
        module.setToggled(false);
        assertEquals(1, module.resets.get());
    }

    @Test
    void boundKeyTogglesItsModule() {
        module.setKeyBind(34);
        ClientCore.instance.onKey(35);
        assertFalse(module.isToggled());
        ClientCore.instance.onKey(34);
        assertTrue(module.isToggled());
        module.setToggled(false);
    }
}
