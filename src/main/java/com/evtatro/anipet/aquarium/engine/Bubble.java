/*
 * Holds one bubble's position and scale and sways it sideways in a cycle four periods long.
 * BubbleLayer calls step() once per frame and supplies the step size and the random source shared
 * by all its bubbles, so the layer's random must be set before any Bubble is built.
 */
package com.evtatro.anipet.aquarium.engine;

public final class Bubble {
	public float offsetX;
	public float offsetY;
	public float baseX;
	public float baseY;
	public float scaleX;
	public float scaleY;

	private int tick;
	private int period;
	private int cycleLength;
	private int peakEnd;
	final BubbleLayer owner;

	public Bubble(BubbleLayer layer) {
		this.owner = layer;
		offsetX = 0;
		offsetY = 0;
		baseX = 0;
		baseY = 0;
		scaleX = 10;
		scaleY = 10;
		this.period = (int) ((1 + owner.random.nextFloat()) * 10);
		peakEnd = this.period * 3;
		cycleLength = this.period * 4;
		tick = 0;
	}

	public final void step() {
		tick++;
		// With period 10 the cycle is 40 ticks: i 0–9 and 30–39 add step and i 10–29 subtract it,
		// so each full cycle ends where it began.
		int i = tick % cycleLength;
		// drift left during the middle half of each cycle, right otherwise
		if (i < this.period || i >= peakEnd) {
			offsetX += owner.step;
		} else {
			offsetX -= owner.step;
		}
	}

	public final void setPeriod(int period) {
		this.period = period;
		peakEnd = this.period * 3;
		cycleLength = this.period * 4;
		// A random starting tick puts the bubbles at different phases of their cycles.
		tick = owner.random.nextInt(cycleLength);
		offsetX = baseX;
	}
}
