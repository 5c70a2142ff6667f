package com.sun.jna.render;

public class Box {
    public int x;
    public int y;
    public int width;
    public int depth;
    public int height;

    public Box(int x, int y, int width, int height, int depth) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }
}
