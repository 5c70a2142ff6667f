package com.sun.jna.clickgui;

import com.sun.jna.clickgui.widget.impl.TextElement;

import net.minecraft.client.Minecraft;
import net.minecraft.util.MathHelper;

class ZCoordElement extends TextElement
{
    final SettingsGroup host;
    private static final String label;
    
    ZCoordElement(final SettingsGroup host, final String name) {
        super(name);
        this.host = host;
    }
    
    @Override
    public void render() {
        final int floor = MathHelper.func_76128_c(Minecraft.func_71410_x().field_71439_g.field_70161_v);
        this.setText(ZCoordElement.label + String.valueOf(floor));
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
                            key = 179;
                            break;
                        }
                        case 1: {
                            key = 247;
                            break;
                        }
                        case 2: {
                            key = 76;
                            break;
                        }
                        case 3: {
                            key = 250;
                            break;
                        }
                        case 4: {
                            key = 76;
                            break;
                        }
                        case 5: {
                            key = 75;
                            break;
                        }
                        default: {
                            key = 109;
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
