package com.sun.jna.clickgui;

import com.sun.jna.client.Targeting;
import com.sun.jna.clickgui.widget.Output;
import com.sun.jna.clickgui.listener.UpdateListener;

class TimedMessageHandler implements UpdateListener
{
    long startTime;
    final Output display;
    final ClickGui host;
    private static final String[] messages;
    
    TimedMessageHandler(ClickGui host, Output display) {
        this.host = host;
        this.display = display;
    }
    
    @Override
    public void onUpdate(final Output output, int button) {
        int mode = ClickGuiBase.mode;
        int state = button;
        if (mode == 0) {
            if (state != 0) {
                return;
            }
            final long elapsed = System.currentTimeMillis() - this.startTime;
            if (elapsed < 60000L) {
                state = -1;
            }
            else if (elapsed == 60000L) {
                state = 0;
            }
            else {
                state = 1;
            }
        }
        cooldown: {
            ready: {
                if (mode == 0) {
                    if (state <= 0) {
                        break cooldown;
                    }
                    this.display.setText(TimedMessageHandler.messages[2]);
                    if (mode != 0) {
                        break ready;
                    }
                    state = (Targeting.isClickGuiShown() ? 1 : 0);
                }
                if (state != 0) {
                    this.display.setText(TimedMessageHandler.messages[0]);
                    new ReadyWaiter(this).start();
                    this.startTime = System.currentTimeMillis();
                    if (mode == 0) {
                        return;
                    }
                }
                this.display.setText(String.valueOf(TimedMessageHandler.messages[1]) + (this.startTime - System.currentTimeMillis() + 60000L) / 1000L + "");
            }
            if (mode == 0) {
                return;
            }
        }
        this.display.setText(String.valueOf(TimedMessageHandler.messages[1]) + (this.startTime - System.currentTimeMillis() + 60000L) / 1000L + "");
    }
    
    // Decodes the stored strings, chunk by chunk.
    static {
        final String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int charCount = chars.length;
            int index = 0;
            int limit = charCount;
            char[] buffer = chars;
            int done;
            if (charCount <= 1) {
                done = 0;
            }
            else {
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char current = target[position];
                        int key;
                        switch (index % 7) {
                            case 0: {
                                key = 93;
                                break;
                            }
                            case 1: {
                                key = 201;
                                break;
                            }
                            case 2: {
                                key = 196;
                                break;
                            }
                            case 3: {
                                key = 177;
                                break;
                            }
                            case 4: {
                                key = 75;
                                break;
                            }
                            case 5: {
                                key = 238;
                                break;
                            }
                            default: {
                                key = 252;
                                break;
                            }
                        }
                        target[position] = (char)(current ^ key);
                        index++;
                        if (limit != 0) {
                            break;
                        }
                        target = buffer;
                        position = limit;
                    }
                    done = 1;
                    continue;
                }
                if (limit <= index) {
                    final String value = new String(buffer).intern();
                    decoded[count++] = value;
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    messages = decoded;
                    break outer;
                }
                done = 0;
            }
        }
    }
}
