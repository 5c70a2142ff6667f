package com.sun.jna.clickgui;

import com.sun.jna.clickgui.widget.BooleanSetting;
import com.sun.jna.clickgui.widget.Output;
import com.sun.jna.clickgui.listener.UpdateListener;

class ToggleHandler implements UpdateListener
{
    final BooleanSetting target;
    final ClickGui host;
    
    ToggleHandler(ClickGui host, BooleanSetting target) {
        this.host = host;
        this.target = target;
    }
    
    @Override
    public void onUpdate(final Output output, int button) {
        int mode = ClickGuiBase.mode;
        if (button == 0) {
            BooleanSetting setting = this.target;
            boolean enabled = this.target.isEnabled();
            if (mode == 0) {
                enabled = !enabled;
            }
            setting.setEnabled(enabled);
            boolean visible = output.isVisible();
            if (mode == 0) {
                visible = !visible;
            }
            output.setVisible(visible);
        }
    }
}
