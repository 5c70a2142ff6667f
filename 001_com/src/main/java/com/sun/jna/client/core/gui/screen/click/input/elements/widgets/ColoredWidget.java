package com.sun.jna.client.core.gui.screen.click.input.elements.widgets;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

import com.sun.jna.z.a.e.a.a.a.render.RenderUtil;

/**
 * A button: a background, a highlight over it, an outline and its text.
 */
public class ColoredWidget extends Widget {
    private Color foreColor = Color.WHITE;
    private Color backColor = Color.GRAY;
    private Color highlightColor = new Color(0, 0, 0, 0);

    public void setForeColor(Color color) {
        this.foreColor = color;
    }

    public void setBackColor(Color color) {
        this.backColor = color;
    }

    public void setHighlightColor(Color color) {
        this.highlightColor = color;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void draw() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        fill(GL11.GL_QUADS, this.backColor);
        fill(GL11.GL_QUADS, this.highlightColor);
        fill(GL11.GL_LINE_LOOP, this.foreColor);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        super.draw();
    }

    private void fill(int mode, Color color) {
        RenderUtil.setGlColor(color);
        GL11.glBegin(mode);
        GL11.glVertex2f(this.x, this.y);
        GL11.glVertex2f(this.x, this.y + this.height);
        GL11.glVertex2f(this.x + this.width, this.y + this.height);
        GL11.glVertex2f(this.x + this.width, this.y);
        GL11.glEnd();
    }
}
