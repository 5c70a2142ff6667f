package com.sun.jna.clickgui;

import com.sun.jna.clickgui.widget.Component;
import com.sun.jna.clickgui.widget.Output;
import com.sun.jna.clickgui.layout.Alignment;
import com.sun.jna.clickgui.layout.Layout;
import com.sun.jna.clickgui.listener.UpdateListener;
import com.sun.jna.modules.Module;

import org.lwjgl.input.Keyboard;

class ShiftKeyHandler implements UpdateListener
{
    final Module keyOwner;
    final ClickGui host;
    Thread worker;
    
    ShiftKeyHandler(ClickGui host, Module keyOwner) {
        this.host = host;
        this.keyOwner = keyOwner;
        this.worker = new Thread();
    }
    
    @Override
    public void onUpdate(Output output, int button) {
        int mode = ClickGuiBase.mode;
        int state = button;
        // 42 is the left shift key
        if (mode == 0) {
            if (state == 0) {
                state = (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) ? 1 : 0);
                if (mode == 0) {
                    if (state == 0) {
                        this.keyOwner.toggle();
                        if (mode == 0) {
                            return;
                        }
                    }
                    state = button;
                }
            }
            else {
                state = button;
            }
        }
        if (mode == 0) {
            if (state == 0) {
                state = (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) ? 1 : 0);
                if (mode == 0) {
                    if (state != 0) {
                        Thread worker = this.worker;
                        startWorker: {
                            if (mode == 0) {
                                if (worker.isAlive()) {
                                    break startWorker;
                                }
                                this.worker = new InputPoller(this, output);
                                worker = this.worker;
                            }
                            worker.start();
                            if (mode == 0) {
                                return;
                            }
                        }
                        new DisconnectThread(this, output).start();
                        if (mode == 0) {
                            return;
                        }
                    }
                    state = button;
                }
            }
            else {
                state = button;
            }
        }
        if (mode == 0) {
            if (state != 1) {
                return;
            }
            state = (output.isActive() ? 1 : 0);
        }
        Output target;
        Component[] components;
        int length;
        int index;
        collapse: {
            if (mode == 0) {
                if (state == 0) {
                    return;
                }
                target = output;
                if (mode != 0) {
                    break collapse;
                }
                state = (target.isHovered() ? 1 : 0);
            }
            if (state != 0) {
                output.setActive(false);
                components = this.keyOwner.getComponents();
                length = components.length;
                index = 0;
                while (index < length) {
                    final Component component = components[index];
                    output.getLayout().remove(component);
                    this.host.layoutComponents();
                    index++;
                    if (mode != 0) {
                        return;
                    }
                    if (mode != 0) {
                        break;
                    }
                }
                if (mode == 0) {
                    return;
                }
            }
            target = output;
        }
        target.setActive(true);
        components = this.keyOwner.getComponents();
        length = components.length;
        index = 0;
        while (index < length) {
            Component component = components[index];
            output.getLayout().place(output, component, new Layout[] { Alignment.CENTER });
            component.getModule().toggle();
            this.host.layoutComponents();
            index++;
            if (mode != 0) {
                break;
            }
        }
    }
}
