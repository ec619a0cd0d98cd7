/*
 * Holds one fish's saved values as public fields. FishDatabase resets an instance, then fills it
 * from shared preferences or the fish table, and saveFishToPrefs writes it back under keys built
 * from fishId.
 */
package com.evtatro.anipet.aquarium.engine;

/**
 * Class to hold fish state variables
 */
public final class FishState {
    public int fishId = -1;
    public int type = -1;
    public float size = 1.0f;
    public float energy = 0.97f;
    public int food = 0;
    public long updateTime = System.currentTimeMillis();
    public int touchCount = 0;
    public int havingBaby = 0;
    public long babyTime = 0;
    public int baby = 0;
    public int texWidth = 128;
    public int texHeight = 100;

    /**
     * Resets the state
     */
    public final void reset() {
        this.fishId = -1;
        this.type = -1;
        this.size = 1.0f;
        this.energy = 0.97f;
        this.food = 0;
        // Unlike the fixed defaults above, this stamps the current clock, so a reset object reads
        // as just updated.
        this.updateTime = System.currentTimeMillis();
        this.touchCount = 0;
        this.havingBaby = 0;
        this.babyTime = 0;
        this.baby = 0;
        this.texWidth = 128;
        this.texHeight = 100;
    }
}
