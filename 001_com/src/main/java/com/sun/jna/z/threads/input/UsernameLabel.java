package com.sun.jna.z.threads.input;

import com.sun.jna.client.core.gui.screen.click.input.elements.widgets.TextWidget;

import net.minecraft.client.Minecraft;

class UsernameLabel
extends TextWidget {
    final Bindings owner;
    private static final String suffix;

    static {
        // decodes the obfuscated suffix
        char[] chars = "".toCharArray();
        int[] key = {60, 59, 14, 162, 34, 151, 168};
        int index = 0;
        do {
            chars[index] = (char)(chars[index] ^ key[index % 7]);
            ++index;
        } while (index < chars.length);
        suffix = new String(chars).intern();
    }

    UsernameLabel(Bindings owner, String id) {
        super(id);
        this.owner = owner;
    }

    @Override
    public void update() {
        this.setText(Minecraft.func_71410_x().field_71426_K.split(" ")[0].toUpperCase() + suffix);
    }
}
