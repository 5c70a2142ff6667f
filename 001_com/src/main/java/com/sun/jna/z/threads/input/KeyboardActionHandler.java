package com.sun.jna.z.threads.input;

import com.sun.jna.client.core.gui.screen.click.input.constraints.Anchor;
import com.sun.jna.client.core.gui.screen.click.input.constraints.Constraint;
import com.sun.jna.client.core.gui.screen.click.input.elements.ContainerElement;
import com.sun.jna.client.core.gui.screen.click.input.elements.Element;
import com.sun.jna.client.core.gui.screen.click.input.listeners.ChangeListener;
import com.sun.jna.z.a.modules.Module;

import org.lwjgl.input.Keyboard;

class KeyboardActionHandler
implements ChangeListener {
    final ClickGuiScreen screen;
    final Module module;
    Thread thread;

    KeyboardActionHandler(ClickGuiScreen screen, Module module) {
        this.screen = screen;
        this.module = module;
        this.thread = new Thread();
    }

    @Override
    public void onChange(ContainerElement e, int button) {
        boolean active = Flags.active;
        if (!active) {
            if (button == 0) {
                // key code 42 is the left shift key
                if (!Keyboard.isKeyDown(Keyboard.KEY_LSHIFT)) {
                    this.module.toggle();
                    return;
                }
                if (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT)) {
                    if (this.thread.isAlive()) {
                        new ShutdownThread(this, e).start();
                        return;
                    }
                    this.thread = new InputLogger(this, e);
                    this.thread.start();
                    return;
                }
            }
            if (button != 1 || !e.isInPanel()) return;
            if (e.isOpen()) {
                e.setOpen(false);
                Element[] components = this.module.getComponents();
                int count = components.length;
                int index = 0;
                while (index < count) {
                    Element element = components[index];
                    e.getParent().remove(element);
                    this.screen.updateSizes();
                    ++index;
                }
                return;
            }
        } else if (button != 0) {
            e.setOpen(false);
            Element[] components = this.module.getComponents();
            if (components.length > 0) {
                Element element = components[0];
                e.getParent().remove(element);
                this.screen.updateSizes();
                return;
            }
        }
        e.setOpen(true);
        Element[] components = this.module.getComponents();
        int count = components.length;
        int index = 0;
        while (index < count) {
            Element element = components[index];
            e.getParent().addChild(e, element, new Constraint[]{Anchor.CENTER});
            element.getParent().relayout();
            this.screen.updateSizes();
            ++index;
            if (active) break;
        }
    }
}
