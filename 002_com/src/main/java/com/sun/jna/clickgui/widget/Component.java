package com.sun.jna.clickgui.widget;

import com.sun.jna.clickgui.listener.UpdateListener;
import com.sun.jna.clickgui.widget.impl.Element;

/** A setting's row, shown under its module's box while that is open. */
public class Component extends Output {
    public Component(String text, Element look, UpdateListener listener) {
        super(text, look, listener);
    }

    /** The panel the row sits in, as getLayout(). */
    public Panel getModule() {
        return getLayout();
    }
}
