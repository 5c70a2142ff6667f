package com.sun.jna.z.a.f.a.a.a.a.a;

/** An on/off setting, off unless given. */
public class SwitchSetting extends com.sun.jna.z.a.f.a.a.a.a.ToggleSetting {
    public SwitchSetting(String name) {
        this(name, false);
    }

    public SwitchSetting(String name, boolean enabled) {
        super(name, enabled);
    }
}
