package com.sun.jna.client.core.gui.screen.click.input.elements.widgets;

/**
 * A widget that shows a line of text.
 */
public class TextWidget extends Widget {
    public TextWidget(String id) {
        super(id);
    }
}
