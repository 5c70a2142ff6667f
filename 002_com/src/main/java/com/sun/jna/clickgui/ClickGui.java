package com.sun.jna.clickgui;

import com.sun.jna.clickgui.render.frame.RenderHost;
import com.sun.jna.clickgui.text.TextRenderer;
import com.sun.jna.clickgui.widget.BooleanSetting;
import com.sun.jna.clickgui.widget.Component;
import com.sun.jna.clickgui.widget.Output;
import com.sun.jna.clickgui.widget.Panel;
import com.sun.jna.clickgui.widget.impl.ColorElement;
import com.sun.jna.core.state.ModuleRegistry;
import com.sun.jna.modules.Category;
import com.sun.jna.modules.Module;
import com.sun.jna.z.a.f.a.a.a.a.Setting;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.opengl.GL11;

/**
 * The click GUI: a panel per category with a box per module (click toggles, shift-click binds a key,
 * right click opens its switches), the module list and the cooldown box.
 */
public class ClickGui extends GuiScreen implements RenderHost {
    static Color accentColor = new Color(0, 150, 255);
    static Color borderColor = new Color(40, 40, 40, 200);
    Color overlayColor = new Color(0, 0, 0, 120);
    private static float guiScale = 1.0f;
    private final TextRenderer renderer = new TextRenderer();
    final List<Panel> panels = new ArrayList<>();
    FontLabelElement moduleList;

    public ClickGui() {
        for (Category category : Category.values()) {
            if (category == Category.None) {
                continue;
            }
            Panel panel = new Panel(new NamedElement(this, category.name()));
            panels.add(panel);
            for (Module module : ModuleRegistry.modules.values()) {
                if (module.getCategory() == category) {
                    panel.add(new Output(module.getName(), new ColorStatusElement(this, module), new ShiftKeyHandler(this, module)));
                    module.setComponents(switches(module));
                }
            }
        }
        layoutComponents();
    }

    private Component[] switches(Module module) {
        List<Component> rows = new ArrayList<>();
        if (module instanceof com.sun.jna.z.a.e.ModuleBase) {
            for (Setting setting : ((com.sun.jna.z.a.e.ModuleBase)module).getSettings()) {
                if (setting instanceof BooleanSetting) {
                    BooleanSetting target = (BooleanSetting)setting;
                    Component row = new Component(setting.name, new ToggleColorElement(this, target), new ToggleHandler(this, target));
                    row.setVisible(target.isEnabled());
                    rows.add(row);
                }
            }
        }
        return rows.toArray(new Component[0]);
    }

    static float getGuiScale() {
        return guiScale;
    }

    /** Sets the panels side by side and their rows under their headers. */
    void layoutComponents() {
        for (int index = 0; index < panels.size(); index++) {
            Panel panel = panels.get(index);
            panel.x = 10 + index * 90;
            panel.y = 10;
            panel.toggle();
        }
    }

    @Override
    public TextRenderer getRenderer() {
        return renderer;
    }

    /** Adds the module list and the cooldown box when the screen is first shown. */
    @Override
    public void func_73866_w_() {
        if (moduleList == null) {
            moduleList = new FontLabelElement(this, Category.None.name());
            moduleList.container = this;
            Panel extra = new Panel(new NamedElement(this, ""));
            Output cooldown = new Output("", new NamedElement(this, ""), null);
            cooldown.listener = new TimedMessageHandler(this, cooldown);
            extra.add(cooldown);
            panels.add(extra);
            layoutComponents();
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (Panel panel : panels) {
            fill(panel.x, panel.y, 80, 12, borderColor);
            renderer.func_175063_a(panel.header.name, panel.x + 2, panel.y + 2, -1);
            for (Output row : panel.rows) {
                row.look.render();
                if (row.look instanceof ColorElement) {
                    ColorElement look = (ColorElement)row.look;
                    Color back = look.getBackgroundColor();
                    fill(row.x, row.y, row.width, row.height, new Color(back.getRed(), back.getGreen(), back.getBlue(), Math.min(back.getAlpha(), look.getAlpha())));
                }
                int left = row.layouts.length > 0 ? row.x + (row.width - renderer.func_78256_a(row.getText())) / 2 : row.x + 2;
                renderer.func_175063_a(row.getText(), left, row.y + 2, -1);
            }
        }
        if (moduleList != null) {
            moduleList.render();
        }
    }

    /** Hands the click to the box under the mouse. */
    @Override
    protected void func_73864_a(int mouseX, int mouseY, int button) {
        for (Panel panel : panels) {
            Output row = panel.at(mouseX, mouseY);
            if (row != null && row.listener != null) {
                row.listener.onUpdate(row, button);
                return;
            }
        }
    }

    private static void fill(int x, int y, int width, int height, Color color) {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glColor4f(color.getRed() / 255F, color.getGreen() / 255F, color.getBlue() / 255F, color.getAlpha() / 255F);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2i(x, y + height);
        GL11.glVertex2i(x + width, y + height);
        GL11.glVertex2i(x + width, y);
        GL11.glVertex2i(x, y);
        GL11.glEnd();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }
}
