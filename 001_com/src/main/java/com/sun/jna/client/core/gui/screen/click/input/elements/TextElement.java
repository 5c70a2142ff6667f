package com.sun.jna.client.core.gui.screen.click.input.elements;

/**
 * An on/off value with a label, as a switch shows it.
 */
public interface TextElement {
    String getText();

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
