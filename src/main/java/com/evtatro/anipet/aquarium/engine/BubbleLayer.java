/*
 * Draws ten bubbles with one shared textured quad. The constructor lays them out across the
 * screen, and each draw() call advances every bubble one step and then translates and scales the
 * quad to that bubble. setAnimationSpeed replaces every bubble's period.
 */
package com.evtatro.anipet.aquarium.engine;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public final class BubbleLayer extends QuadMesh2 {
	private int maxSize = 10;
	/**
	 * Static, so the last speed set is shared by every layer.
	 */
	public static int animationSpeed = 5;

	private Bubble[] particles = null;
	float step = 0;
	private Aquarium screen = null;
	Random random = null;

	public BubbleLayer(Aquarium owner, Random rand) {
		this.setTextureRegion(0, 0, 64, 128, 32, 0, 128, 128, 2.0F);
		this.screen = owner;
		this.random = rand;
		offset = 0;
		particles = new Bubble[this.maxSize];
		// Ten bubbles sit at -minBound/2 + k*space for k = 1..10, which leaves a gap of
		// minBound/11 at each side.
		float space = screen.minBound / 11.0F;
		float x = -screen.minBound / 2.0f + space;
		float y = screen.maxBound / 2.0f;
		float widthScale = 2.0f;
		float heightScale = 4.0f;
		float heightStep = 1.0f;
		for (int i = 0; i < this.maxSize; i++) {
			Bubble p = new Bubble(this);
			particles[i] = p;
			p.setPeriod(i % 2 + 10);
			p.baseX = x;
			p.baseY = y;
			p.scaleX = widthScale;
			p.scaleY = heightScale;
			p.offsetX = p.baseX;
			p.offsetY = p.baseY;
			x += space;
			widthScale = 2.0f + 0.5f * random.nextFloat();
			// Heights run 4, 5, 6, 7, 8 for bubbles 0–4, then 9, 8, 7, 6, 5 once the step turns
			// negative after bubble 4.
			heightScale += heightStep;
			if (i == 4)
				heightStep = -heightStep;
		}
		// Each tick moves a bubble a tenth of the gap between neighbours, so a bubble with period
		// 10 drifts one full gap in ten ticks.
		step = screen.minBound / 11.0F / 10.0F;
	}

	/**
	 * A faster animation gives shorter periods: speed 15 gives 0 or 1, speed 5 gives 20 or 21. A
	 * value above 15 makes the period negative.
	 */
	public final void setAnimationSpeed(int speed) {
		animationSpeed = speed;
		int j = 2 * (15 - animationSpeed);
		for (int k = 0; k < this.maxSize; k++) {
			Bubble p = particles[k];
			if (p != null)
				p.setPeriod(j + k % 2);
		}
	}

	public final void draw(GL10 gl, float offset) {
		if (particles == null)
			return;
		// The buffers are rewound because GL reads from their current positions.
		this.vertices.position(0);
		this.texCoords.position(0);
		this.indices.position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoords);
		for (int i = 0; i < this.maxSize; i++) {
			Bubble b = particles[i];
			if (b != null) {
				// Stepping inside draw ties the animation rate to the frame rate.
				b.step();
				gl.glPushMatrix();
				gl.glTranslatef(b.offsetX + offset, b.offsetY, 0.0f);
				gl.glScalef(b.scaleX, b.scaleY, 1.0f);
				gl.glDrawElements(GL10.GL_TRIANGLES, 6,
						GL10.GL_UNSIGNED_SHORT, this.indices);
				gl.glPopMatrix();
			}
		}
	}
}
