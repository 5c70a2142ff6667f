package com.sun.jna.clickgui.render.frame;

import com.sun.jna.clickgui.text.TextRenderer;

/** What draws elements, with its text renderer. */
public interface RenderHost {
    TextRenderer getRenderer();
}
