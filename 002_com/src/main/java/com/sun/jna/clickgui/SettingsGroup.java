package com.sun.jna.clickgui;

import com.sun.jna.clickgui.render.frame.RenderHost;
import com.sun.jna.clickgui.text.TextRenderer;
import com.sun.jna.clickgui.widget.impl.TextElement;

/** The HUD panel: coordinates, facing and frame rate, one line each at the top left. */
public class SettingsGroup implements RenderHost {
    private final TextRenderer renderer = new TextRenderer();
    final TextElement[] labels;

    public SettingsGroup() {
        labels = new TextElement[] { new XCoordElement(this, "x"), new YCoordElement(this, "y"), new ZCoordElement(this, "z"),
                new FacingElement(this, "facing"), new UsernameElement(this, "fps") };
        for (TextElement label : labels) {
            label.container = this;
        }
    }

    @Override
    public TextRenderer getRenderer() {
        return renderer;
    }

    /** Brings each label up to date and draws it; the host calls this every frame in game. */
    public void render() {
        int y = 2;
        for (TextElement label : labels) {
            label.render();
            renderer.func_175063_a(label.getText(), 2, y, -1);
            y += 10;
        }
    }
}
