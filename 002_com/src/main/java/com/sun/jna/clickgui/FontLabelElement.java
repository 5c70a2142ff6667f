package com.sun.jna.clickgui;

import com.sun.jna.client.Targeting;
import com.sun.jna.clickgui.widget.impl.Element;
import com.sun.jna.clickgui.text.TextRenderer;
import com.sun.jna.clickgui.render.frame.RenderHost;
import com.sun.jna.core.state.ModuleRegistry;
import com.sun.jna.fontrender.CustomFontRenderer;
import com.sun.jna.modules.Category;
import com.sun.jna.modules.Module;

import java.awt.Font;
import java.util.Iterator;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

class FontLabelElement extends Element
{
    CustomFontRenderer font;
    final ClickGui host;
    private static final String fontName;
    
    FontLabelElement(ClickGui host, String name) {
        super(name);
        this.host = host;
    }
    
    @Override
    public void render() {
        int mode = ClickGuiBase.mode;
        final RenderHost renderHost = this.getContainer();
        Minecraft minecraft = Minecraft.func_71410_x();
        int rightSide = this.getX() * 2;
        if (mode == 0) {
            // draw right-aligned when the element sits on the right part of the screen
            rightSide = rightSide > minecraft.field_71443_c / 2 ? 1 : 0;
        }
        int y = 18;
        Iterator iterator = ModuleRegistry.modules.values().iterator();
        FontLabelElement element;
        while (true) {
            moduleEntry: {
                if (iterator.hasNext()) {
                    Module module = (Module)iterator.next();
                    element = this;
                    if (mode != 0) {
                        break;
                    }
                    boolean shown = element.isModuleListVisible();
                    drawn: {
                        Module current;
                        checked: {
                            if (mode == 0) {
                                if (!shown && mode == 0) {
                                    break moduleEntry;
                                }
                                current = module;
                                if (mode != 0) {
                                    break checked;
                                }
                                shown = current.isToggled();
                            }
                            if (!shown) {
                                break drawn;
                            }
                            current = module;
                        }
                        Category category = current.getCategory();
                        module.getCategory();
                        if (category != Category.None) {
                            final float guiScale = ClickGui.getGuiScale();
                            GL11.glPushMatrix();
                            GL11.glScalef(guiScale, guiScale, guiScale);
                            if (this.font == null) {
                                Font awtFont = new Font(FontLabelElement.fontName, Font.PLAIN, 22);
                                this.font = new CustomFontRenderer(awtFont, 22.0f);
                            }
                            TextRenderer textRenderer = renderHost.getRenderer();
                            String name = module.getName();
                            int offset = rightSide;
                            float x;
                            if (mode == 0) {
                                if (offset != 0) {
                                    x = this.getX() + this.getWidth() - renderHost.getRenderer().func_78256_a(module.getName()) - 2;
                                }
                                else {
                                    offset = this.getX();
                                    x = offset;
                                }
                            }
                            else {
                                x = offset;
                            }
                            textRenderer.func_175063_a(name, x, this.getY() + y, module.getPriority());
                            GL11.glPopMatrix();
                            y += 10;
                        }
                    }
                    if (mode == 0) {
                        continue;
                    }
                }
            }
            if (Minecraft.func_71410_x().field_71462_r != Targeting.getPathFinder()) {
                this.setVisible(false);
                if (mode == 0) {
                    return;
                }
            }
            element = this;
            break;
        }
        element.setVisible(true);
    }
    
    // Decodes the stored font name.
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
                            key = 199;
                            break;
                        }
                        case 1: {
                            key = 210;
                            break;
                        }
                        case 2: {
                            key = 188;
                            break;
                        }
                        case 3: {
                            key = 55;
                            break;
                        }
                        case 4: {
                            key = 55;
                            break;
                        }
                        case 5: {
                            key = 27;
                            break;
                        }
                        default: {
                            key = 7;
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
                fontName = new String(buffer).intern();
                break;
            }
            done = 0;
        }
    }
}
