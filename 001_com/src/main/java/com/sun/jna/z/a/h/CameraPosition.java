package com.sun.jna.z.a.h;

import com.sun.jna.render.RenderOffset;

/**
 * Holds the camera's render position.
 */
public class CameraPosition {
    public static final RenderOffset renderOffset = new RenderOffset();
}
