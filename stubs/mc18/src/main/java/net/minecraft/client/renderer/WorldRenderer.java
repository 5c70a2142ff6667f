// Stand-in for the Minecraft 1.8 / Forge client host (stubs/mc18): only what 002_com calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.vertex.VertexFormat;

import org.lwjgl.opengl.GL11;

/** Collects quad vertices (position, texture, colour) and draws them in immediate mode. */
public class WorldRenderer {
	private final List<double[]> vertices = new ArrayList<>();
	private float[] color;

	public void func_178970_b() {
		vertices.clear();
		color = null;
	}

	public void func_178967_a(VertexFormat format) {
	}

	public void func_178960_a(float r, float g, float b, float a) {
		color = new float[] { r, g, b, a };
	}

	public void func_178984_b(double x, double y, double z) {
		vertices.add(new double[] { x, y, z });
	}

	public void func_178985_a(double x, double y, double z, double u, double v) {
		vertices.add(new double[] { x, y, z, u, v });
	}

	public void putQuad(double[][] quad, int argb) {
		color = new float[] { (argb >> 16 & 255) / 255F, (argb >> 8 & 255) / 255F, (argb & 255) / 255F, (argb >>> 24) / 255F };
		for (double[] vertex : quad) {
			vertices.add(vertex);
		}
	}

	void draw() {
		if (color != null) {
			GL11.glColor4f(color[0], color[1], color[2], color[3]);
		}
		GL11.glBegin(GL11.GL_QUADS);
		for (double[] vertex : vertices) {
			if (vertex.length > 3) {
				GL11.glTexCoord2d(vertex[3], vertex[4]);
			}
			GL11.glVertex3d(vertex[0], vertex[1], vertex[2]);
		}
		GL11.glEnd();
		vertices.clear();
	}
}
