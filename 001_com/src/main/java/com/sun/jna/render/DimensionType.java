package com.sun.jna.render;

/**
 * Whether a vertex batch holds two or three coordinates a vertex.
 */
public enum DimensionType {
    TWO_DIMENSIONAL, THREE_DIMENSIONAL
}
