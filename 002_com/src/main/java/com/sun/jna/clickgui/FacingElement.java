package com.sun.jna.clickgui;

import com.sun.jna.clickgui.widget.impl.TextElement;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.util.EnumFacing;

class FacingElement extends TextElement
{
    final SettingsGroup host;
    private static final String label;
    
    FacingElement(final SettingsGroup host, final String name) {
        super(name);
        this.host = host;
    }
    
    @Override
    public void render() {
        final Entity renderViewEntity = Minecraft.func_71410_x().func_175606_aa();
        final EnumFacing facing = renderViewEntity.func_174811_aO();
        this.setText(String.format(FacingElement.label, facing).toUpperCase());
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
                            key = 11;
                            break;
                        }
                        case 1: {
                            key = 76;
                            break;
                        }
                        case 2: {
                            key = 42;
                            break;
                        }
                        case 3: {
                            key = 94;
                            break;
                        }
                        case 4: {
                            key = 8;
                            break;
                        }
                        case 5: {
                            key = 244;
                            break;
                        }
                        default: {
                            key = 234;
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
