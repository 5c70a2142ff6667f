package com.sun.jna.client.core.gui.screen.click.input.elements.widgets;

import com.sun.jna.client.core.gui.screen.click.input.elements.ContainerElement;
import com.sun.jna.client.core.gui.screen.click.input.elements.Element;

/**
 * An element that brings itself up to date before each frame; shown while it sits in a panel, and it takes
 * clicks while active.
 */
public class Widget extends ContainerElement {
    private final String id;
    private boolean active = true;

    public Widget() {
        this("");
    }

    public Widget(String id) {
        this.id = id;
    }

    /**
     * Brings the widget up to date; called before each frame.
     */
    public void update() {
    }

    /**
     * The panel the widget sits in.
     */
    public Element getPanel() {
        return this.getParent();
    }

    public boolean isShown() {
        return this.getParent() != null;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
