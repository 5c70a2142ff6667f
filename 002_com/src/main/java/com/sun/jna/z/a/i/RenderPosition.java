package com.sun.jna.z.a.i;

import net.minecraft.client.Minecraft;

/** The camera position that the world is drawn relative to. */
public class RenderPosition {
    public static final RenderPosition instance = new RenderPosition();

    public double getX() {
        return Minecraft.func_71410_x().func_175598_ae().field_78725_b;
    }

    public double getY() {
        return Minecraft.func_71410_x().func_175598_ae().field_78726_c;
    }

    public double getZ() {
        return Minecraft.func_71410_x().func_175598_ae().field_78723_d;
    }
}
