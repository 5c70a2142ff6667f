package com.sun.jna.render;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class VertexBatch {

    private FloatBuffer buffer;
    private int vertexCount;
    private int componentCount = 2;
    private int drawMode = 7;
    private int index = -1;
    private float[] data;

    /**
     *
     * @param vertexCount - how many vertices.
     * @param type - the OpenGL enum for Whether to draw vertices or lines etc
     */
    public void init(final int vertexCount, final int type, final DimensionType componentCount) {
        this.vertexCount = vertexCount;
        final byte b = (byte) (TeamFilter.enabled ? 1 : 0);
        this.drawMode = type;
        final byte b2 = b;
        if (b2 == 0) {
            if (componentCount == DimensionType.THREE_DIMENSIONAL) {
                this.componentCount = 3;
            }

            data = new float[vertexCount * this.componentCount];
            this.buffer = BufferUtils.createFloatBuffer(vertexCount * this.componentCount);
        }
    }

    public void init(final int vertexCount, final int type) {
        this.init(vertexCount, type, DimensionType.TWO_DIMENSIONAL);
    }

    public void init(final int vertexCount) {
        this.init(vertexCount, 7, DimensionType.TWO_DIMENSIONAL);
    }

    public void draw() {
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GL11.glVertexPointer(componentCount, 0, this.buffer);
        GL11.glDrawArrays(drawMode, 0, vertexCount);
        GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        this.index = 0;
    }

    public void reset() {
        this.index = 0;
        this.data = new float[this.vertexCount * this.componentCount];
        this.buffer.clear();
    }

    public void upload() {
        this.buffer.put(this.data);
        this.buffer.flip();
        this.draw();
    }

    public void put2(final float x, final float y) {
        this.data[this.index++] = x;
        this.data[this.index++] = y;
    }

    public void put3(final double x, final double y, final double z) {
        this.data[this.index++] = (float) x;
        this.data[this.index++] = (float) y;
        this.data[this.index++] = (float) z;
    }
}
