package com.sun.jna.z.a.h;

import com.sun.jna.render.RenderOffset;

/**
 * Holds the camera's render position.
 */
public class d {
    public static final RenderOffset i_2 = new RenderOffset();
}
