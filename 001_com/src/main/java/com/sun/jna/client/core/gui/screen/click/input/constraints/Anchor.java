package com.sun.jna.client.core.gui.screen.click.input.constraints;

/**
 * Where in the panel's width an element sits; CENTER centres it, otherwise it fills the width.
 */
public enum Anchor implements Constraint {
    CENTER
}
