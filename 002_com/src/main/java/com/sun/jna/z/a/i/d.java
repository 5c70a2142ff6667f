package com.sun.jna.z.a.i;

import net.minecraft.client.Minecraft;

/** The camera position that the world is drawn relative to. */
public class d {
    public static final d i = new d();

    public double a() {
        return Minecraft.func_71410_x().func_175598_ae().field_78725_b;
    }

    public double b() {
        return Minecraft.func_71410_x().func_175598_ae().field_78726_c;
    }

    public double c() {
        return Minecraft.func_71410_x().func_175598_ae().field_78723_d;
    }
}
