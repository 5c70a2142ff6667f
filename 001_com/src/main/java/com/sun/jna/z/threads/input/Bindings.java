package com.sun.jna.z.threads.input;

import com.sun.jna.client.core.gui.screen.click.input.hud.components.HudElement;

/**
 * The HUD panel: facing, frames per second and the player's block coordinates.
 */
public class Bindings extends HudElement {
    public Bindings() {
        super(2, 2, 80);
        this.add(new CompassLabel(this, "facing"));
        this.add(new UsernameLabel(this, "fps"));
        this.add(new XCoordLabel(this, "x"));
        this.add(new YCoordLabel(this, "y"));
        this.add(new ZCoordLabel(this, "z"));
    }
}
