package com.sun.jna.clickgui.layout;

public enum Alignment implements Layout {
    CENTER
}
