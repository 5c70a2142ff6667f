package com.sun.jna.clickgui;

import com.sun.jna.clickgui.widget.impl.TextElement;

import net.minecraft.client.Minecraft;

class UsernameElement extends TextElement
{
    final SettingsGroup host;
    private static final String label;
    
    UsernameElement(final SettingsGroup host, final String name) {
        super(name);
        this.host = host;
    }
    
    @Override
    public void render() {
        // first word of the client's debug line
        this.setText(Minecraft.func_71410_x().field_71426_K.split(" ")[0].toUpperCase() + UsernameElement.label);
    }
    
    // Decodes the stored label.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int done;
        if (length <= 1) {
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
                            key = 180;
                            break;
                        }
                        case 1: {
                            key = 231;
                            break;
                        }
                        case 2: {
                            key = 90;
                            break;
                        }
                        case 3: {
                            key = 33;
                            break;
                        }
                        case 4: {
                            key = 230;
                            break;
                        }
                        case 5: {
                            key = 157;
                            break;
                        }
                        default: {
                            key = 83;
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
                label = new String(buffer).intern();
                break;
            }
            done = 0;
        }
    }
}
