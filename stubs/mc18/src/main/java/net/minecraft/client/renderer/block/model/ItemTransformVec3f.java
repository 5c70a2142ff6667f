// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer.block.model;

/** Rotation, translation and scale of an item in one view; 002 names only the type. */
public class ItemTransformVec3f {
}
