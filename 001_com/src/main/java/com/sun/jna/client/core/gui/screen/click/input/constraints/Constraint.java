package com.sun.jna.client.core.gui.screen.click.input.constraints;

/**
 * How a panel places an element.
 */
public interface Constraint {
}
