package com.sun.jna.client.core.gui.screen.click.input.hud.components;

import java.util.ArrayList;
import java.util.List;

import com.sun.jna.client.core.gui.screen.click.input.constraints.Anchor;
import com.sun.jna.client.core.gui.screen.click.input.constraints.Constraint;
import com.sun.jna.client.core.gui.screen.click.input.elements.ContainerElement;
import com.sun.jna.client.core.gui.screen.click.input.elements.Element;
import com.sun.jna.client.core.gui.screen.click.input.elements.widgets.Widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;

/**
 * A panel: its elements stacked from its top, drawn with the game's font.
 */
public class HudElement extends Element {
    private final List<Element> children = new ArrayList<>();

    public HudElement(int x, int y, int width) {
        this.setPosition(x, y);
        this.setSize(width, 0);
    }

    public FontRenderer getFont() {
        return Minecraft.func_71410_x().field_71466_p;
    }

    public List<Element> getChildren() {
        return this.children;
    }

    /**
     * Adds an element at the bottom.
     */
    public void add(Element child, Constraint... constraints) {
        this.children.add(child);
        child.setParent(this, constraints);
        this.relayout();
    }

    /**
     * Adds an element right below another.
     */
    public void addChild(ContainerElement after, Element child, Constraint[] constraints) {
        this.children.add(this.children.indexOf(after) + 1, child);
        child.setParent(this, constraints);
    }

    /**
     * Takes an element out; true if it was in this panel.
     */
    public boolean remove(Element child) {
        if (!this.children.remove(child)) {
            return false;
        }
        child.setParent(null, new Constraint[0]);
        return true;
    }

    /**
     * Stacks the elements again from the top: centred ones keep their width, the others fill the panel's.
     */
    public void relayout() {
        int top = this.y;
        for (Element child : this.children) {
            boolean centred = java.util.Arrays.asList(child.getConstraints()).contains(Anchor.CENTER);
            if (!centred) {
                child.setSize(this.width, child.getHeight());
            }
            child.setPosition(centred ? this.x + (this.width - child.getWidth()) / 2 : this.x, top);
            top += child.getHeight();
        }
        this.height = top - this.y;
    }

    /**
     * Brings the widgets up to date and draws the elements.
     */
    public void render() {
        for (Element child : new ArrayList<>(this.children)) {
            if (child instanceof Widget) {
                ((Widget) child).update();
            }
            child.draw();
        }
    }

    /**
     * Hands a click to the active element under the mouse; true if one took it.
     */
    public boolean click(int mouseX, int mouseY, int button) {
        for (Element child : new ArrayList<>(this.children)) {
            if (child instanceof ContainerElement && child.contains(mouseX, mouseY)) {
                ContainerElement element = (ContainerElement) child;
                if (element.getListener() == null || child instanceof Widget && !((Widget) child).isActive()) {
                    continue;
                }
                element.getListener().onChange(element, button);
                return true;
            }
        }
        return false;
    }
}
