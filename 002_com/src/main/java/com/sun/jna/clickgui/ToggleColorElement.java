package com.sun.jna.clickgui;

import com.sun.jna.clickgui.widget.BooleanSetting;
import com.sun.jna.clickgui.widget.impl.ColorElement;

import java.awt.Color;

class ToggleColorElement extends ColorElement
{
    final BooleanSetting setting;
    final ClickGui host;
    
    ToggleColorElement(final ClickGui host, final BooleanSetting setting) {
        this.host = host;
        this.setting = setting;
    }
    
    @Override
    public void render() {
        this.setPrimaryColor(this.isOn() ? ClickGui.accentColor : ClickGui.borderColor);
        this.setSecondaryColor(this.setting.getColor());
        this.setSecondaryColor(this.isOn() ? ClickGui.accentColor : Color.GRAY);
        this.setBackgroundColor(this.isOn() ? new Color(0.0f, 0.0f, 0.0f, 0.3f) : ClickGui.borderColor);
        this.setAlpha(80);
    }
}
