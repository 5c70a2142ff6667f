package com.sun.jna.clickgui;

/** The switch every click GUI piece reads; 0 keeps them on their plain path. */
class ClickGuiBase {
    static int mode;
}
