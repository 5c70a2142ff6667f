package com.sun.jna.z.threads.input;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import com.sun.jna.client.core.gui.screen.click.input.elements.Element;
import com.sun.jna.client.core.gui.screen.click.input.elements.TextElement;
import com.sun.jna.client.core.gui.screen.click.input.hud.components.HudElement;
import com.sun.jna.z.a.d.ModuleBase;
import com.sun.jna.z.a.e.a.a.a.a.Setting;
import com.sun.jna.z.a.modules.Module;
import com.sun.jna.z.a.modules.ScreenListener;
import com.sun.jna.z.client.ClientController;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;

/**
 * The click GUI: a panel a category with a button a module (click toggles, shift-click binds a key, right
 * click opens its switches) and the module list panel, which the HUD shows too.
 */
public class ClickGuiScreen extends GuiScreen {
    public static Color accentColor = new Color(46, 134, 222);
    public static Color borderColor = new Color(40, 40, 40);
    private static float guiScale = 1.0F;
    public Color overlayColor = new Color(255, 255, 255, 40);
    final List<HudElement> frames = new ArrayList<>();
    final HudElement listPanel;

    public ClickGuiScreen() {
        this.listPanel = new HudElement(Minecraft.func_71410_x().field_71443_c / 2 - 102, 2, 100);
        this.listPanel.add(new EntryListWidget(this, "modules"));
    }

    public static float getGuiScale() {
        return guiScale;
    }

    /**
     * Builds the panels from the registered modules when the screen is shown.
     */
    @Override
    public void func_73866_w_() {
        this.frames.clear();
        for (ScreenListener category : ScreenListener.values()) {
            if (category == ScreenListener.None) {
                continue;
            }
            HudElement frame = new HudElement(10 + this.frames.size() * 110, 20, 100);
            PlainWidget title = new PlainWidget(this, category.name());
            title.setText(category.name());
            frame.add(title);
            for (Module module : ClientController.instance.modules.entries.values()) {
                if (module.getCategory() != category) {
                    continue;
                }
                ToggleButtonWidget button = new ToggleButtonWidget(this, module);
                button.setText(module.getName());
                button.setListener(new KeyboardActionHandler(this, module));
                frame.add(button);
                List<Element> switches = new ArrayList<>();
                for (Setting setting : module instanceof ModuleBase ? ((ModuleBase) module).getSettings() : new Setting[0]) {
                    if (setting instanceof TextElement) {
                        SwitchWidget widget = new SwitchWidget(this, (TextElement) setting);
                        widget.setVisible(((TextElement) setting).isEnabled());
                        widget.setListener(new ToggleSyncHandler(this, (TextElement) setting));
                        switches.add(widget);
                    }
                }
                module.setComponents(switches.toArray(new Element[0]));
            }
            this.frames.add(frame);
        }
    }

    /**
     * Stacks every panel again after elements came or went.
     */
    public void updateSizes() {
        for (HudElement frame : this.frames) {
            frame.relayout();
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (HudElement frame : this.frames) {
            frame.render();
        }
    }

    @Override
    public void func_73864_a(int mouseX, int mouseY, int button) {
        for (HudElement frame : this.frames) {
            if (frame.click(mouseX, mouseY, button)) {
                return;
            }
        }
    }

    /**
     * Draws the module list panel; the HUD calls it every frame.
     */
    public void drawOverlay() {
        this.listPanel.render();
    }
}
