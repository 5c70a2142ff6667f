package com.sun.jna;

import java.lang.reflect.Field;

public class PointerTool {

    /**
     * The {@link Field} of the {@link Pointer#peer} field.
     */
    private static final Field peerField = getField();

    private static Field getField() {
        try {
            Field result = Pointer.class.getDeclaredField("peer");
            // Lets get() skip Java access checks.
            result.setAccessible(true);
            return result;
        } catch (NoSuchFieldException e) {
            // Runs during static initialization, so a missing field stops PointerTool from
            // loading.
            throw new RuntimeException(e);
        }
    }

    /**
     * @param ptr
     *     to get the {@link Pointer#peer} of.
     *
     * @return the {@link Pointer#peer} of the given {@link Pointer} object.
     */
    public static long getPeer(Pointer ptr) {
        try {
            // A null ptr throws NullPointerException here; the boxed value is unboxed on return.
            return (Long) peerField.get(ptr);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
