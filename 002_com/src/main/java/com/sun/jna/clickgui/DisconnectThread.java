package com.sun.jna.clickgui;

import com.sun.jna.clickgui.widget.Output;

/** Ends a running key capture without binding a key. */
class DisconnectThread extends Thread {
    final ShiftKeyHandler handler;
    final Output output;

    DisconnectThread(ShiftKeyHandler handler, Output output) {
        this.handler = handler;
        this.output = output;
    }

    @Override
    public void run() {
        handler.worker.interrupt();
    }
}
