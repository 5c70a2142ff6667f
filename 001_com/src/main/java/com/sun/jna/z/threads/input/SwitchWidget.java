package com.sun.jna.z.threads.input;

import com.sun.jna.client.core.gui.screen.click.input.elements.TextElement;
import com.sun.jna.client.core.gui.screen.click.input.elements.widgets.ColoredWidget;

import java.awt.Color;

class SwitchWidget
extends ColoredWidget {
    final TextElement element;
    final ClickGuiScreen owner;

    SwitchWidget(ClickGuiScreen owner, TextElement element) {
        this.owner = owner;
        this.element = element;
    }

    @Override
    public void update() {
        this.setForeColor(this.isVisible() ? ClickGuiScreen.accentColor : ClickGuiScreen.borderColor);
        this.setText(this.element.getText());
        this.setBackColor(this.isVisible() ? ClickGuiScreen.accentColor : Color.GRAY);
        Color highlightColor = this.isVisible() ? new Color(0.0f, 0.0f, 0.0f, 0.3f) : ClickGuiScreen.borderColor;
        this.setHighlightColor(highlightColor);
        this.setWidth(80);
    }
}
