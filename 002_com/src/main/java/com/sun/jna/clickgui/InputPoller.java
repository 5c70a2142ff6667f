package com.sun.jna.clickgui;

import com.sun.jna.clickgui.widget.Output;

import org.lwjgl.input.Keyboard;

/** Key capture: binds the next key pressed (other than shift) to the module; escape clears the bind. */
class InputPoller extends Thread {
    final ShiftKeyHandler handler;
    final Output output;

    InputPoller(ShiftKeyHandler handler, Output output) {
        this.handler = handler;
        this.output = output;
        setDaemon(true);
    }

    @Override
    public void run() {
        output.setText(handler.keyOwner.getName() + " [...]");
        try {
            while (true) {
                for (int key = 1; key < Keyboard.KEYBOARD_SIZE; key++) {
                    if (key != Keyboard.KEY_LSHIFT && key != Keyboard.KEY_RSHIFT && Keyboard.isKeyDown(key)) {
                        handler.keyOwner.setKeyBind(key == Keyboard.KEY_ESCAPE ? -301 : key);
                        return;
                    }
                }
                Thread.sleep(10L);
            }
        }
        catch (InterruptedException e) {
        }
        finally {
            output.setText(handler.keyOwner.getName());
        }
    }
}
