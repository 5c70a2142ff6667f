package com.sun.jna.z.threads.input;

import com.sun.jna.client.core.gui.screen.click.input.elements.widgets.Widget;

class OverlayWidget
extends Widget {
    final ClickGuiScreen owner;

    private OverlayWidget(ClickGuiScreen owner) {
        this.owner = owner;
    }

    OverlayWidget(ClickGuiScreen owner, String id, ToggleButtonWidget unused) {
        this(owner, id);
    }

    private OverlayWidget(ClickGuiScreen owner, String id) {
        super(id);
        this.owner = owner;
    }
}
