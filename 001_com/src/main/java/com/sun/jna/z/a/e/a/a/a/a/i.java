package com.sun.jna.z.a.e.a.a.a.a;

/**
 * An on/off setting.
 */
public abstract class i extends k {
    protected i(String name) {
        super(name);
    }

    /**
     * Whether the setting is on.
     */
    public abstract boolean a_4();
}
