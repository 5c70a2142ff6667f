package com.sun.jna.z.threads.input;

import com.sun.jna.z.client.ClientController;
import com.sun.jna.client.core.gui.screen.click.input.elements.widgets.Widget;
import com.sun.jna.client.core.gui.screen.click.input.hud.components.HudElement;
import com.sun.jna.z.a.modules.Module;
import com.sun.jna.z.a.modules.ScreenListener;
import com.sun.jna.z.client.TargetManager;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

class EntryListWidget
extends Widget {
    final ClickGuiScreen owner;

    EntryListWidget(ClickGuiScreen owner, String id) {
        super(id);
        this.owner = owner;
    }

    @Override
    public void update() {
        HudElement panel = (HudElement)this.getPanel();
        int flag = Flags.active ? 1 : 0;
        Minecraft mc = Minecraft.func_71410_x();
        // right-align the entries when the widget sits on the right half of the screen
        boolean rightAligned = this.getX() * 2 > mc.field_71443_c / 2;
        int lineOffset = 18;
        for (Module module : ClientController.instance.modules.entries.values()) {
            if (flag != 0) {
                this.setActive(true);
                return;
            }
            if (!this.isShown()) break;
            if (module.isEnabled()) {
                ScreenListener category = module.getCategory();
                module.getCategory();
                if (category != ScreenListener.None) {
                    float scale = ClickGuiScreen.getGuiScale();
                    GL11.glPushMatrix();
                    GL11.glScalef(scale, scale, scale);
                    panel.getFont().func_78261_a(module.getName(), rightAligned ? this.getX() + this.getWidth() - panel.getFont().func_78256_a(module.getName()) - 2 : this.getX(), this.getY() + lineOffset, module.getColor());
                    GL11.glPopMatrix();
                    lineOffset += 10;
                }
            }
        }
        if (Minecraft.func_71410_x().field_71462_r != TargetManager.getClickGui()) {
            this.setActive(false);
            if (flag == 0) return;
        }
        this.setActive(true);
    }
}
