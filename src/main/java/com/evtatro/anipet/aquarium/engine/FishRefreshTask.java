package com.evtatro.anipet.aquarium.engine;

/**
 * Saves a sprite's state when run. It is posted to the fish's handler.
 */
final class FishRefreshTask implements Runnable
{
	/**
	 * Reference to the sprite
	 */
	final FishSprite2 sprite;
	
	/**
	 * Constructor
	 * 
	 * @param	sprite	Reference to the sprite.
	 */
	FishRefreshTask( FishSprite2 sprite )
	{
		this.sprite = sprite;
	}
	
	@Override
	public final void run()
	{
		FishDatabase.saveFishToPrefs( this.sprite.fish.context, this.sprite.state );
	}
}
