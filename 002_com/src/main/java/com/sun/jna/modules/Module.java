package com.sun.jna.modules;

import com.sun.jna.clickgui.widget.Component;

/** A module as the click GUI, the module list and the commands see it. */
public abstract class Module {
    private final String name;
    private final Category category;
    private final int priority;
    private int keyBind = -301;
    private Component[] components = new Component[0];

    protected Module(String name, Category category, int priority) {
        this.name = name;
        this.category = category;
        this.priority = priority;
    }

    public abstract boolean isToggled();

    public abstract void toggle();

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    /** The module's colour in the module list. */
    public int getPriority() {
        return priority;
    }

    /** The LWJGL key that toggles the module; -301 for none. */
    public int getKeyBind() {
        return keyBind;
    }

    public void setKeyBind(int keyBind) {
        this.keyBind = keyBind;
    }

    /** The click GUI's rows for the module's settings. */
    public Component[] getComponents() {
        return components;
    }

    public void setComponents(Component[] components) {
        this.components = components;
    }
}
