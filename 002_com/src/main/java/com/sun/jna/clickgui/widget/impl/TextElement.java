package com.sun.jna.clickgui.widget.impl;

/** An element that shows a line of text. */
public class TextElement extends Element {
    private String text = "";

    public TextElement(String name) {
        super(name);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
