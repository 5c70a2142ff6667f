package com.sun.jna.clickgui.widget;

import java.awt.Color;

/** An on/off setting as the click GUI sees it. */
public interface BooleanSetting {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    Color getColor();
}
