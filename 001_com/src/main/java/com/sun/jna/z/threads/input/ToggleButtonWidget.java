package com.sun.jna.z.threads.input;

import com.sun.jna.client.core.gui.screen.click.input.elements.widgets.ColoredWidget;
import com.sun.jna.z.a.modules.Module;

import java.awt.Color;

class ToggleButtonWidget
extends ColoredWidget {
    final Module module;
    final ClickGuiScreen owner;

    ToggleButtonWidget(ClickGuiScreen owner, Module module) {
        this.owner = owner;
        this.module = module;
    }

    @Override
    public void update() {
        boolean b = Flags.active;
        this.setForeColor(this.module.isEnabled() ? ClickGuiScreen.accentColor : ClickGuiScreen.borderColor);
        this.setBackColor(this.module.isEnabled() ? ClickGuiScreen.accentColor : Color.GRAY);
        Color highlightColor = b || this.module.isEnabled() ? this.owner.overlayColor : ClickGuiScreen.borderColor;
        this.setHighlightColor(highlightColor);
    }
}
