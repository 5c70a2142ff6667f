package com.sun.jna.clickgui.layout;

/** How a row is placed in its box. */
public interface Layout {
}
