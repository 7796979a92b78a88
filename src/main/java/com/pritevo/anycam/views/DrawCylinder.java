package com.pritevo.anycam.views;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The side of a cylinder for OpenGL ES 1.x, wrapped with a texture: its axis is Y, centred on the origin,
 * built of slices {@code angleSpan} degrees wide, with normals for lighting. {@link #drawSelf} draws it turned
 * by {@code mAngleX}, {@code mAngleY} and {@code mAngleZ} (degrees).
 */
public class DrawCylinder {

	public float mAngleX;
	public float mAngleY;
	public float mAngleZ;

	private final FloatBuffer vertices;
	private final FloatBuffer normals;
	private final FloatBuffer texCoords;
	private final int count;
	private final int textureId;

	public DrawCylinder(float length, float radius, float angleSpan, int textureId) {
		this.textureId = textureId;
		int slices = Math.max(3, Math.round(360f / angleSpan));
		count = slices * 6;
		float[] v = new float[count * 3];
		float[] n = new float[count * 3];
		float[] t = new float[count * 2];
		float half = length / 2;
		int vi = 0;
		int ti = 0;
		for (int i = 0; i < slices; i++) {
			double a0 = Math.toRadians(360.0 * i / slices);
			double a1 = Math.toRadians(360.0 * (i + 1) / slices);
			float s0 = (float) i / slices;
			float s1 = (float) (i + 1) / slices;
			// two triangles: (a0,top) (a0,bottom) (a1,top), (a1,top) (a0,bottom) (a1,bottom)
			double[] angles = { a0, a0, a1, a1, a0, a1 };
			float[] ys = { half, -half, half, half, -half, -half };
			float[] ss = { s0, s0, s1, s1, s0, s1 };
			for (int k = 0; k < 6; k++) {
				float x = (float) Math.sin(angles[k]);
				float z = (float) Math.cos(angles[k]);
				v[vi] = x * radius;
				v[vi + 1] = ys[k];
				v[vi + 2] = z * radius;
				n[vi] = x;
				n[vi + 1] = 0;
				n[vi + 2] = z;
				vi += 3;
				t[ti++] = ss[k];
				t[ti++] = ys[k] > 0 ? 0 : 1;
			}
		}
		vertices = buffer(v);
		normals = buffer(n);
		texCoords = buffer(t);
	}

	private static FloatBuffer buffer(float[] data) {
		FloatBuffer b = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(data);
		b.position(0);
		return b;
	}

	public void drawSelf(GL10 gl) {
		gl.glRotatef(mAngleX, 1, 0, 0);
		gl.glRotatef(mAngleY, 0, 1, 0);
		gl.glRotatef(mAngleZ, 0, 0, 1);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normals);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
