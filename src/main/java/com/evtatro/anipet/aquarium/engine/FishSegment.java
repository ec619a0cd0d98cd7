package com.evtatro.anipet.aquarium.engine;

/**
 * One body joint. Its angle is in degrees and is passed down the body on each move.
 */
final class FishSegment
{
	final aniPetFish fish;
	public float angle;
	
	/**
	 * Constructor
	 * 
	 * @param 	fish	Reference to the parent fish
	 */
	public FishSegment( aniPetFish fish )
	{
		this.fish = fish;
		this.angle = 0.0f;
	}
}
