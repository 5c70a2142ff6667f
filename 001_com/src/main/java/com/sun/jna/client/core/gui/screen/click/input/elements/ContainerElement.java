package com.sun.jna.client.core.gui.screen.click.input.elements;

import com.sun.jna.client.core.gui.screen.click.input.listeners.ChangeListener;

/**
 * A clickable element with a text: visible is its on state (a switch or a module button lit), and a right
 * click may open or close settings below it.
 */
public class ContainerElement extends Element {
    private String text = "";
    private volatile boolean visible;
    private boolean open;
    private ChangeListener listener;

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Whether the element sits in a panel, so that settings can be opened below it.
     */
    public boolean isInPanel() {
        return this.getParent() != null;
    }

    /**
     * Whether the settings below the element are open.
     */
    public boolean isOpen() {
        return this.open;
    }

    /**
     * Marks the settings below the element as open or closed.
     */
    public void setOpen(boolean open) {
        this.open = open;
    }

    public ChangeListener getListener() {
        return this.listener;
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void draw() {
        if (this.text.isEmpty()) {
            return;
        }
        this.getParent().getFont().func_78261_a(this.text, this.x + 3, this.y + 3, 0xFFFFFFFF);
    }
}
