package com.sun.jna.clickgui;

import com.sun.jna.clickgui.widget.impl.ColorElement;
import com.sun.jna.modules.Module;

import java.awt.Color;

class ColorStatusElement extends ColorElement
{
    final Module state;
    final ClickGui host;
    
    ColorStatusElement(final ClickGui host, final Module state) {
        this.host = host;
        this.state = state;
    }
    
    @Override
    public void render() {
        int mode = ClickGuiBase.mode;
        this.setPrimaryColor(this.state.isToggled() ? ClickGui.accentColor : ClickGui.borderColor);
        this.setSecondaryColor(this.state.isToggled() ? ClickGui.accentColor : Color.GRAY);
        Color color;
        if (mode == 0) {
            if (!this.state.isToggled()) {
                color = ClickGui.borderColor;
            }
            else {
                color = this.host.overlayColor;
            }
        }
        else {
            color = this.host.overlayColor;
        }
        this.setBackgroundColor(color);
    }
}
