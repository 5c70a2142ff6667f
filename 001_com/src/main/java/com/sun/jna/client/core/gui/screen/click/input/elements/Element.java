package com.sun.jna.client.core.gui.screen.click.input.elements;

import com.sun.jna.client.core.gui.screen.click.input.constraints.Constraint;
import com.sun.jna.client.core.gui.screen.click.input.hud.components.HudElement;

/**
 * A rectangle in a panel.
 */
public class Element {
    private HudElement parent;
    private Constraint[] constraints = new Constraint[0];
    protected int x;
    protected int y;
    protected int width = 100;
    protected int height = 14;

    public HudElement getParent() {
        return this.parent;
    }

    public Constraint[] getConstraints() {
        return this.constraints;
    }

    /**
     * Puts the element into a panel (or out of it, with null).
     */
    public void setParent(HudElement parent, Constraint[] constraints) {
        this.parent = parent;
        this.constraints = constraints;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean contains(int mouseX, int mouseY) {
        return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= this.y && mouseY < this.y + this.height;
    }

    /**
     * Draws the element.
     */
    public void draw() {
    }
}
