package com.sun.jna.z.threads.input;

import com.sun.jna.client.core.gui.screen.click.input.elements.ContainerElement;

/**
 * Calls off a module button's running key capture.
 */
class ShutdownThread extends Thread {
    final KeyboardActionHandler handler;
    final ContainerElement element;

    ShutdownThread(KeyboardActionHandler handler, ContainerElement element) {
        this.handler = handler;
        this.element = element;
    }

    @Override
    public void run() {
        this.handler.thread.interrupt();
    }
}
