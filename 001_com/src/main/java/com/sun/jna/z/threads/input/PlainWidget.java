package com.sun.jna.z.threads.input;

import com.sun.jna.client.core.gui.screen.click.input.elements.widgets.Widget;

class PlainWidget
extends Widget {
    final ClickGuiScreen owner;

    PlainWidget(ClickGuiScreen owner, String id) {
        super(id);
        this.owner = owner;
    }
}
