package com.sun.jna.z.threads.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

import com.sun.jna.client.core.gui.screen.click.input.elements.Element;
import com.sun.jna.client.core.gui.screen.click.input.hud.components.HudElement;
import com.sun.jna.z.a.d.ModuleBase;
import com.sun.jna.z.a.d.ModuleCategory;
import com.sun.jna.z.a.e.a.a.a.a.Setting;
import com.sun.jna.z.a.e.a.a.a.a.a.SliderSetting;
import com.sun.jna.z.a.e.a.a.a.a.a.SwitchSetting;
import com.sun.jna.z.a.modules.Module;
import com.sun.jna.z.a.modules.ScreenListener;
import com.sun.jna.z.client.ClientController;
import com.sun.jna.z.client.TargetManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/** The click GUI and HUD pieces as the client joins them; a GL display and keyboard under Xvfb. */
class ClickGuiTest {
    static final Minecraft mc = Minecraft.func_71410_x();
    final List<String> drawn = new ArrayList<>();
    final List<Integer> drawnX = new ArrayList<>();

    static class TestModule extends ModuleBase {
        final SwitchSetting sneak = new SwitchSetting("sneak", true);

        TestModule(String name, ModuleCategory category) {
            super(name, category, 0xFF00FF00);
        }

        @Override
        public Setting[] getSettings() {
            return new Setting[] {new SliderSetting("delay", 100, 0, 200, 1), this.sneak};
        }
    }

    @BeforeAll
    static void openDisplay() throws Exception {
        Display.setDisplayMode(new DisplayMode(854, 480));
        Display.create();
        Keyboard.create();
    }

    @AfterAll
    static void closeDisplay() {
        Display.destroy();
    }

    @BeforeEach
    void setUp() {
        ClientController.instance.modules.entries.clear();
        mc.func_147108_a(null);
        mc.field_71466_p = new FontRenderer() {
            @Override
            public int func_78261_a(String text, int x, int y, int color) {
                drawn.add(text);
                drawnX.add(x);
                return x;
            }
        };
    }

    @Test
    void moduleListPanelListsTheRegisteredModulesThatAreOn() {
        TestModule eat = new TestModule("Eat", ModuleCategory.Utility);
        TestModule velocity = new TestModule("Velocity", ModuleCategory.Combat);
        Module hidden = new Module("Hidden", ScreenListener.None, 0) {
            public boolean isEnabled() {
                return true;
            }

            public void toggle() {
            }
        };
        ClientController.instance.modules.add(eat);
        ClientController.instance.modules.add(velocity);
        ClientController.instance.modules.add(hidden);
        eat.setToggled(true);

        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent(0f));
        assertEquals(List.of("Eat"), drawn);
        Element panel = ((ClickGuiScreen) TargetManager.getClickGui()).listPanel;
        assertEquals(panel.getX() + panel.getWidth() - mc.field_71466_p.func_78256_a("Eat") - 2, drawnX.get(0),
                "right-aligned on the right half of the screen");

        velocity.toggle();
        drawn.clear();
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent(0f));
        assertEquals(List.of("Eat", "Velocity"), drawn);
    }

    @Test
    void clickTogglesAModuleAndRightClickOpensAndClosesItsSwitches() {
        TestModule eat = new TestModule("Eat", ModuleCategory.Utility);
        ClientController.instance.modules.add(eat);
        ClientController.instance.modules.add(new TestModule("Fish", ModuleCategory.Utility));
        ClickGuiScreen screen = open();
        HudElement frame = screen.frames.get(0);
        Element button = frame.getChildren().get(1);
        Element next = frame.getChildren().get(2);

        click(screen, button, 0);
        assertTrue(eat.isEnabled());
        click(screen, button, 0);
        assertFalse(eat.isEnabled());

        click(screen, button, 1);
        assertEquals(4, frame.getChildren().size());
        Element sw = frame.getChildren().get(2);
        assertTrue(sw instanceof SwitchWidget);
        assertSame(frame, sw.getParent());
        assertEquals(button.getY() + button.getHeight(), sw.getY());
        assertEquals(sw.getY() + sw.getHeight(), next.getY());

        click(screen, button, 1);
        assertEquals(List.of(frame.getChildren().get(0), button, next), frame.getChildren());
        assertEquals(button.getY() + button.getHeight(), next.getY());
        click(screen, button, 1);
        assertEquals(4, frame.getChildren().size());
    }

    @Test
    void switchFlipsItsBooleanSetting() {
        TestModule eat = new TestModule("Eat", ModuleCategory.Utility);
        ClientController.instance.modules.add(eat);
        ClickGuiScreen screen = open();
        HudElement frame = screen.frames.get(0);
        click(screen, frame.getChildren().get(1), 1);
        SwitchWidget sw = (SwitchWidget) frame.getChildren().get(2);
        assertTrue(sw.isVisible());

        click(screen, sw, 0);
        assertFalse(eat.sneak.isOn());
        assertFalse(sw.isVisible());
        click(screen, sw, 1);
        assertFalse(eat.sneak.isOn());
        click(screen, sw, 0);
        assertTrue(eat.sneak.isOn());

        screen.func_73863_a(0, 0, 0f);
        assertEquals(80, sw.getWidth());
        assertTrue(drawn.contains("sneak"));
    }

    @Test
    void compassLabelFollowsTheFacing() {
        mc.field_71439_g = new EntityPlayerSP("me");
        CompassLabel label = new CompassLabel(null, "facing");
        float[] yaws = {0f, 44f, 46f, 180f, 270f, -90f, 405f};
        String[] facing = {"SOUTH", "SOUTH", "WEST", "NORTH", "EAST", "EAST", "WEST"};
        for (int n = 0; n < yaws.length; n++) {
            mc.field_71439_g.field_70177_z = yaws[n];
            label.update();
            assertEquals(facing[n], label.getText(), "yaw " + yaws[n]);
        }
    }

    static ClickGuiScreen open() {
        ClickGuiScreen screen = (ClickGuiScreen) TargetManager.getClickGui();
        mc.func_147108_a(screen);
        return screen;
    }

    static void click(ClickGuiScreen screen, Element element, int button) {
        screen.func_73864_a(element.getX() + 1, element.getY() + 1, button);
    }
}
