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

    public void init(final int n, final int n2) {
        this.init(n, n2, DimensionType.TWO_DIMENSIONAL);
    }

    public void init(final int n) {
        this.init(n, 7, DimensionType.TWO_DIMENSIONAL);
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

    public void put2(final float n, final float n2) {
        this.data[this.index++] = n;
        this.data[this.index++] = n2;
    }

    public void put3(final double n, final double n2, final double n3) {
        this.data[this.index++] = (float) n;
        this.data[this.index++] = (float) n2;
        this.data[this.index++] = (float) n3;
    }
}
