package com.sun.jna.z.threads.input;

import com.sun.jna.client.core.gui.screen.click.input.elements.widgets.TextWidget;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Direction;
import net.minecraft.util.MathHelper;

class CompassLabel
extends TextWidget {
    final Bindings owner;

    CompassLabel(Bindings owner, String id) {
        super(id);
        this.owner = owner;
    }

    @Override
    public void update() {
        int facing = MathHelper.func_76128_c((double)(Minecraft.func_71410_x().field_71439_g.field_70177_z * 4.0f / 360.0f) + 0.5) & 3;
        this.setText(Direction.field_82373_c[facing]);
    }
}
