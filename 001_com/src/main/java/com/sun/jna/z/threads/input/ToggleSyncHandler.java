package com.sun.jna.z.threads.input;

import com.sun.jna.client.core.gui.screen.click.input.elements.ContainerElement;
import com.sun.jna.client.core.gui.screen.click.input.elements.TextElement;
import com.sun.jna.client.core.gui.screen.click.input.listeners.ChangeListener;

class ToggleSyncHandler
implements ChangeListener {
    final ClickGuiScreen screen;
    final TextElement target;

    ToggleSyncHandler(ClickGuiScreen screen, TextElement target) {
        this.screen = screen;
        this.target = target;
    }

    @Override
    public void onChange(ContainerElement e, int button) {
        int flag = Flags.active ? 1 : 0;
        if (button != 0) return;
        boolean enabled = this.target.isEnabled();
        if (flag == 0) {
            enabled = !enabled;
        }
        this.target.setEnabled(enabled);
        boolean visible = e.isVisible();
        if (flag == 0) {
            visible = !visible;
        }
        e.setVisible(visible);
    }
}
