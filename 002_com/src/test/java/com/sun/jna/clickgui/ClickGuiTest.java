package com.sun.jna.clickgui;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jna.clickgui.widget.Component;
import com.sun.jna.clickgui.widget.Output;
import com.sun.jna.clickgui.widget.Panel;
import com.sun.jna.core.state.ModuleRegistry;
import com.sun.jna.z.a.e.ModuleCategory;
import com.sun.jna.z.a.e.ModuleBase;
import com.sun.jna.z.a.f.a.a.a.a.a.SwitchSetting;
import com.sun.jna.z.a.f.a.a.a.a.Setting;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;

/** The click GUI as the player uses it: clicks reach the module boxes and switches through ClickGui. */
class ClickGuiTest {
    static class Probe extends ModuleBase {
        final SwitchSetting first = new SwitchSetting("first", true), second = new SwitchSetting("second");

        Probe(String name) {
            super(name, ModuleCategory.Utility, -1);
        }

        @Override
        public Setting[] getSettings() {
            return new Setting[] { first, second };
        }
    }

    static ByteBuffer keys;
    Probe module;
    ClickGui gui;
    Output box;
    Panel panel;

    @BeforeAll
    static void display() throws Exception {
        Display.create();
        Field field = Keyboard.class.getDeclaredField("keyDownBuffer");
        field.setAccessible(true);
        keys = (ByteBuffer)field.get(null);
    }

    @AfterAll
    static void close() {
        Display.destroy();
    }

    @BeforeEach
    void open() {
        ModuleRegistry.modules.clear();
        module = new Probe("probe");
        ModuleRegistry.register(module);
        gui = new ClickGui();
        panel = gui.panels.get(0);
        box = panel.rows.get(0);
        keys.put(Keyboard.KEY_LSHIFT, (byte)0);
    }

    void click(Output target, int button) {
        gui.func_73864_a(target.x + 1, target.y + 1, button);
    }

    @Test
    void clickTogglesTheModuleAndItsBoxColour() {
        click(box, 0);
        assertTrue(module.isToggled());
        gui.func_73863_a(0, 0, 0f);
        assertEquals(ClickGui.accentColor, ((ColorStatusElement)box.look).getPrimaryColor());
        click(box, 0);
        assertFalse(module.isToggled());
    }

    @Test
    void rightClickOpensTheSwitchesInOrderAndClosesThem() {
        click(box, 1);
        Component[] rows = module.getComponents();
        assertArrayEquals(new Output[] { box, rows[0], rows[1] }, panel.rows.toArray());
        assertEquals(box.y + box.height, rows[0].y);
        assertFalse(module.isToggled());
        click(box, 1);
        assertEquals(1, panel.rows.size());
    }

    @Test
    void switchFlipsItsSetting() {
        click(box, 1);
        Output row = module.getComponents()[1];
        click(row, 0);
        assertTrue(module.second.isOn());
        gui.func_73863_a(0, 0, 0f);
        assertEquals(ClickGui.accentColor, ((ToggleColorElement)row.look).getPrimaryColor());
        click(row, 0);
        assertFalse(module.second.isOn());
        assertTrue(module.first.isOn());
    }

    @Test
    void shiftClickCapturesTheNextKey() throws Exception {
        keys.put(Keyboard.KEY_LSHIFT, (byte)1);
        click(box, 0);
        Thread capture = ((ShiftKeyHandler)box.listener).worker;
        assertTrue(capture instanceof InputPoller);
        keys.put(Keyboard.KEY_LSHIFT, (byte)0);
        keys.put(Keyboard.KEY_G, (byte)1);
        capture.join(2000L);
        keys.put(Keyboard.KEY_G, (byte)0);
        assertEquals(Keyboard.KEY_G, module.getKeyBind());
        assertEquals("probe", box.getText());
        assertFalse(module.isToggled());
    }

    @Test
    void secondShiftClickEndsTheCaptureUnbound() throws Exception {
        keys.put(Keyboard.KEY_LSHIFT, (byte)1);
        click(box, 0);
        Thread capture = ((ShiftKeyHandler)box.listener).worker;
        click(box, 0);
        capture.join(2000L);
        assertFalse(capture.isAlive());
        assertEquals(-301, module.getKeyBind());
    }
}
