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
        HudElement e = (HudElement)this.getElement();
        int n = Flags.active ? 1 : 0;
        Minecraft mc = Minecraft.func_71410_x();
        // right-align the entries when the widget sits on the right half of the screen
        boolean b = this.getX() * 2 > mc.field_71443_c / 2;
        int n2 = 18;
        for (Module m : ClientController.instance.modules.entries.values()) {
            if (n != 0) {
                this.setActive(true);
                return;
            }
            if (!this.isShown()) break;
            if (m.isEnabled()) {
                ScreenListener category = m.getCategory();
                m.getCategory();
                if (category != ScreenListener.None) {
                    float sc = ClickGuiScreen.getGuiScale();
                    GL11.glPushMatrix();
                    GL11.glScalef(sc, sc, sc);
                    e.getFont().func_78261_a(m.getName(), b ? this.getX() + this.getWidth() - e.getFont().func_78256_a(m.getName()) - 2 : this.getX(), this.getY() + n2, m.getColor());
                    GL11.glPopMatrix();
                    n2 += 10;
                }
            }
        }
        if (Minecraft.func_71410_x().field_71462_r != TargetManager.getAttackHelper()) {
            this.setActive(false);
            if (n == 0) return;
        }
        this.setActive(true);
    }
}
