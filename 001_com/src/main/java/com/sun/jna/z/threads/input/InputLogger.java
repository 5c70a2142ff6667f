package com.sun.jna.z.threads.input;

import com.sun.jna.client.core.gui.screen.click.input.elements.ContainerElement;

import org.lwjgl.input.Keyboard;

/**
 * Key capture for a module button: once shift is let go, the next key pressed becomes the module's key;
 * escape clears it.
 */
class InputLogger extends Thread {
    final KeyboardActionHandler handler;
    final ContainerElement element;

    InputLogger(KeyboardActionHandler handler, ContainerElement element) {
        this.handler = handler;
        this.element = element;
        this.setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT)) {
                Thread.sleep(10L);
            }
            while (true) {
                for (int key = 1; key < Keyboard.KEYBOARD_SIZE; key++) {
                    if (key != Keyboard.KEY_LSHIFT && Keyboard.isKeyDown(key)) {
                        this.handler.module.setKey(key == Keyboard.KEY_ESCAPE ? Keyboard.KEY_NONE : key);
                        return;
                    }
                }
                Thread.sleep(10L);
            }
        } catch (InterruptedException e) {
            // the capture was called off
        }
    }
}
