package com.sun.jna.render;

import net.minecraft.client.renderer.entity.RenderManager;

/**
 * Provides access to the cached render offset.
 */
public class RenderOffset
{
    /**
     * @return The render manager's X render position, or 0 on failure.
     */
    public double getRenderPosX() {
        try {
            return RenderManager.field_78725_b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    /**
     * @return The render manager's Y render position, or 0 on failure.
     */
    public double getRenderPosY() {
        try {
            return RenderManager.field_78726_c;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    /**
     * @return The render manager's Z render position, or 0 on failure.
     */
    public double getRenderPosZ() {
        try {
            return RenderManager.field_78723_d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0;
    }
}
