package com.sun.jna.client.core.gui.screen.click.input.listeners;

import com.sun.jna.client.core.gui.screen.click.input.elements.ContainerElement;

/**
 * Told when an element is clicked, with the mouse button (0 left, 1 right).
 */
public interface ChangeListener {
    void onChange(ContainerElement element, int button);
}
