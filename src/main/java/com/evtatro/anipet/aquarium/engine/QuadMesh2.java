/*
 * Builds one textured quad in direct, native-order buffers that OpenGL ES 1.0 reads as client
 * arrays. These hold four x, y, z vertices, four s/t pairs and six indices that form two
 * triangles. setTextureRegion fills the positions and texture coordinates from a pixel rectangle,
 * and draw() binds the arrays and draws them under the current matrix. BubbleLayer reuses the same
 * buffers and draws them many times under different transforms.
 */
package com.evtatro.anipet.aquarium.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class QuadMesh2 {
	protected FloatBuffer vertices = null;
	public FloatBuffer texCoords = null;
	protected ShortBuffer indices = null;
	protected int segments = 1;
	protected int indexCount = 6;
	protected int offset = 0;

	public QuadMesh2() {
		segments = 1;
		indexCount = 6 * segments;
		// Vertices come in top/bottom pairs, one pair for each vertical edge, so one segment gives
		// 4 vertices: 12 position floats and 8 texture floats.
		int vertexCount = 2 + 2 * segments;
		int floatBufSize = vertexCount * 3;
		// GL10 pointer calls read from direct buffers in native byte order; a float takes 4 bytes
		// and a short 2.
		ByteBuffer vtxBb = ByteBuffer.allocateDirect(floatBufSize * 4);
		vtxBb.order(ByteOrder.nativeOrder());
		vertices = vtxBb.asFloatBuffer();

		floatBufSize = vertexCount * 2;
		ByteBuffer texBb = ByteBuffer.allocateDirect(floatBufSize * 4);
		texBb.order(ByteOrder.nativeOrder());
		texCoords = texBb.asFloatBuffer();

		floatBufSize = indexCount;
		ByteBuffer idxBb = ByteBuffer.allocateDirect(floatBufSize * 2);
		idxBb.order(ByteOrder.nativeOrder());
		indices = idxBb.asShortBuffer();
		// Vertex 0 is top-left, 1 bottom-left, 2 top-right and 3 bottom-right, so 0-1-2 and 2-1-3
		// cover the quad; adding 2 to every index lets each later segment reuse its left pair.
		short[] shortBuf = { 0, 1, 2, 2, 1, 3 };
		for (int i = 0; i < segments; i++) {
			indices.put(shortBuf);
			for (int j = 0; j < shortBuf.length; j++)
				shortBuf[j] += 2;
		}
		offset = 0;
	}

	public final void setTextureRegion(int x, int y, int width, int height,
			int originX, int originY, int actualTextureWidth,
			int actualTextureHeight, float targetWidth) {
		float invTexWidth = 1.0f / actualTextureWidth;
		float invTexHeight = 1.0f / actualTextureHeight;
		// s is the horizontal and t the vertical texture coordinate; s is written first in each
		// pair.
		float s = x * invTexWidth;
		float t = y * invTexHeight;
		float texHeight = height * invTexHeight;
		float deltaS = width * invTexWidth;
		deltaS /= segments;
		// Resetting the position makes repeated calls overwrite the coordinates instead of writing
		// past them.
		texCoords.position(0);
		for (int i = 0; i <= segments; i++) {
			texCoords.put(s);
			texCoords.put(t);
			texCoords.put(s);
			texCoords.put(t + texHeight);
			s += deltaS;
		}
		// Pixels become units at targetWidth/256 each, so an image 256 pixels wide ends up
		// targetWidth units wide.
		float scalingFactor = targetWidth / 256.0f;
		float quadHeight = height * scalingFactor;
		float deltaX = width * scalingFactor;
		deltaX /= segments;
		// The quad starts originX pixels to the left and originY above the origin, then extends
		// down by the scaled height. For BubbleLayer: 2/256 scale, 64x128 pixels give 0.5 by 1.0
		// units from (-0.25, 0).
		float x0 = -originX * scalingFactor;
		float y0 = originY * scalingFactor;
		vertices.position(0);
		for (int i = 0; i <= segments; i++) {
			vertices.put(x0);
			vertices.put(y0);
			vertices.put(0.0f);
			vertices.put(x0);
			vertices.put(y0 - quadHeight);
			vertices.put(0.0f);
			x0 += deltaX;
		}
	}

	public void draw(GL10 gl) {
		this.vertices.position(0);
		this.texCoords.position(0);
		this.indices.position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoords);
		gl.glPushMatrix();
		gl.glDrawElements(GL10.GL_TRIANGLES, this.indexCount,
				GL10.GL_UNSIGNED_SHORT, this.indices);
		gl.glPopMatrix();
	}
}
