// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer.block.model;

public class ItemCameraTransforms {
	public enum TransformType {
		NONE, THIRD_PERSON, FIRST_PERSON, HEAD, GUI
	}
}
