package com.sun.jna.render;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EntityRenderer;

public class RendererInvoker {
    private EntityRenderer renderer;
    private Method method;

    private static final  String   methodName;

    // Decodes the obfuscated method name.
    static {
        final char[] chars = "".toCharArray();
        int index = 0;
        do {
            final int key;
            switch (index % 7) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 248;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 210;
                    break;
                case 4:
                    key = 39;
                    break;
                case 5:
                    key = 249;
                    break;
                default:
                    key = 155;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            ++index;
        } while (index < chars.length);
        methodName = new String(chars).intern();
    }

    public RendererInvoker() {
        try {
            this.renderer = Minecraft.func_71410_x().field_71460_t;
            (this.method = EntityRenderer.class.getDeclaredMethod(RendererInvoker.methodName, Float.TYPE, Integer.TYPE)).setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void invokeRenderer(final float n, final int n2) {
        try {
            this.method.invoke(this.renderer, n, n2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
