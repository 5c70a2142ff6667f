package com.sun.jna.clickgui.listener;

import com.sun.jna.clickgui.widget.Output;

/** Told of a click on a box: button 0 left, 1 right. */
public interface UpdateListener {
    void onUpdate(Output output, int button);
}
