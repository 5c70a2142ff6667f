package com.sun.jna.clickgui.widget.impl;

import java.awt.Color;

/** The look of a box: state colour, frame colour, fill and its alpha (0-255). */
public class ColorElement extends Element {
    private Color primaryColor = Color.WHITE, secondaryColor = Color.GRAY, backgroundColor = Color.BLACK;
    private int alpha = 255;

    public Color getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(Color color) {
        primaryColor = color;
    }

    public Color getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(Color color) {
        secondaryColor = color;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color color) {
        backgroundColor = color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /** Whether the box it dresses is lit. */
    public boolean isOn() {
        return owner != null && owner.isVisible();
    }
}
