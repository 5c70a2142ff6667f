package com.sun.jna.z.threads.input;

import com.sun.jna.client.core.gui.screen.click.input.elements.widgets.TextWidget;

import net.minecraft.client.Minecraft;
import net.minecraft.util.MathHelper;

class ZCoordLabel
extends TextWidget {
    final Bindings owner;
    private static final String prefix;

    static {
        // decodes the obfuscated prefix
        char[] chars = "".toCharArray();
        int[] key = {3, 72, 167, 238, 89, 135, 56};
        int index = 0;
        do {
            chars[index] = (char)(chars[index] ^ key[index % 7]);
            ++index;
        } while (index < chars.length);
        prefix = new String(chars).intern();
    }

    ZCoordLabel(Bindings owner, String id) {
        super(id);
        this.owner = owner;
    }

    @Override
    public void update() {
        int blockZ = MathHelper.func_76128_c(Minecraft.func_71410_x().field_71439_g.field_70161_v);
        this.setText(prefix + blockZ);
    }
}
