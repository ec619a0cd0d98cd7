/*
 * One bubble sprite that its ParticleEmitter recycles by toggling active rather than reallocating.
 */
package com.evtatro.anipet.aquarium.engine;

public final class Particle {
    final ParticleEmitter owner;
    public float x;
    public float y;
    public float scaleX;
    public float scaleY;
    public boolean active;

    public Particle( ParticleEmitter p )
    {
        this.owner = p;
        this.x = 0;
        this.y = 0;
        // scaleX lies in [0.5, 1.5); scaleY is 50–100% of it, e.g. draws 0.7 and 0.3 give 1.2 and
        // 1.02.
        this.scaleX = p.random.nextFloat() - 0.5f + 1;
        this.scaleY = this.scaleX * (1.0f - (p.random.nextFloat() * 0.5f));
        this.active = false;
    }
}
