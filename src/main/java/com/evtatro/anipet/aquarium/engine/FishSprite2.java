/*
 * Each instance is one swimming fish: it keeps a FishState with the persisted values (type, size,
 * food, energy, baby fields), a chain of FishSegment angles that forms its body, and its own
 * position, heading and speed. The constructor creates the state and ends by calling load, which
 * reads the stored slot for this index and marks the sprite active only when the stored type is
 * valid. Per frame, move steers toward a target or a live food zone and shifts the segment angles,
 * and draw turns those angles into a vertex strip in the parent fish's shared buffer. update
 * applies once-a-day growth and the baby timer, and every state change is saved by posting a
 * FishRefreshTask to the fish's handler.
 */
package com.evtatro.anipet.aquarium.engine;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

final class FishSprite2
{
    /**
	 * Reference to the parent fish
	 */
	final aniPetFish fish;

    /**
	 * Index of the sprite.
	 */
    private int index;

    /**
	 * Flag to tell whether the sprite if active or not.
	 */
    public boolean active;

    /**
	 * Position of the sprite.
	 */
    private float posX, posY;
    
    /**
     * The position to which the sprite must be moved.
     */
    private float targetX, targetY;
    
    /**
     * Heading of the sprite in degrees.
     */
    private float heading;
    
    /**
     * Speed of the sprite.
     */
    private float speed;
    
    /**
     * Drift speed of the sprite.
     */
    private float drift;
    
    /**
     * Drift timer.
     */
    private float driftTimer;
    
    /**
     * Burst speed of the fish.
     */
    private float burst;
    
    /**
     * Range of turning angles.
     */
    private float turnRange;
    
    /**
     * Vitality of the sprite, lowered as its energy runs out.
     */
    private float alpha;
    
    /**
     * Flag to tell whether the sprite is weak and
     * drawn upside down.
     */
    private boolean fading;
    
    /**
     * Texture frame of the sprite, in texture coordinates.
     */
    private float texLeft, texTop, texWidth, texHeight;
    
    /**
     * Frame rectangle in texture pixels, kept so setTexCoords can be rerun when sizeFactor
     * changes; sizeFactor comes from FishKeeping.sizeFactors for the fish's type.
     */
    private int frameLeft, frameTop, frameWidth, frameHeight;
    private float sizeFactor;
    /**
     * While wiggling, wiggleOffset walks from 0 up to 4, down to -4 and back to 0 by wiggleStep
     * each drawn frame.
     */
    private int wiggleOffset, wiggleStep;
    private boolean wiggling;
    
    /**
     * Segments of the fish's body.
     */
    private FishSegment[] segments;
    /**
     * Both are in unscaled model units; draw and move multiply them by state.size when placing or
     * bounding the fish.
     */
    private float segmentLength, bodyHalfWidth;
    
    /**
     * The food zone the sprite is heading for, or -1.
     */
    public int zone;
    
    /**
     * State of the sprite.
     */
    FishState state;

    /**
	 * Constructor
	 * 
	 * @param	fish	Reference to the parent fish
	 * @param	context	The context.
	 * @param	index	The index of the sprite.
	 */
    public FishSprite2( aniPetFish fish, Context context, int index )
    {
        super();
        
        this.fish = fish;
        
        this.texLeft = 0.0f;
        this.texTop = 0.0f;
        this.texWidth = 1.0f;
        this.texHeight = 1.0f;
        this.frameLeft = 0;
        this.frameTop = 0;
        this.frameWidth = 128;
        this.frameHeight = 100;
        this.sizeFactor = 1.0f;
        this.wiggleOffset = 0;
        this.wiggleStep = 1;
        this.fading = false;
        this.alpha = 1.0f;
        this.wiggling = false;
        this.state = null;
        
        /* Sprite */
        this.index = index;

        this.active = false;

        this.zone = -1;
        
        /* Movement */
        this.speed = 0.003f;
        this.drift = 0.0f;
        this.driftTimer = 0.0f;
        this.burst = 0.0f;
        this.turnRange = 2.0f;
        
        // One random bit sets the starting side: 1 gives heading 180 with a target at -2 × width,
        // and 0 gives heading 0 with a target at +2 × width.
        int random = fish.random.nextInt( 2 );
        this.heading = random == 1 ? 180.0f : 0.0f;
        
        this.posX = aniPetFish.randomX( this.fish );
        this.posY = aniPetFish.randomY( this.fish );
        this.targetX = fish.aquarium.width * 2;
        this.targetX = random == 1 ? -this.targetX : this.targetX;
        this.targetY = aniPetFish.randomY( fish );
        
        /* Segments */
        this.segments = new FishSegment[ aniPetFish.nativeBufferSize ];
        // Segment angles point backward from the head (move stores heading + 180 in segment 0), so
        // a fish heading 180 starts with straight segments at 0.
        float segmentAngle = random == 1 ? 0.0f : 180.0f;
        
        for( int i = 0; i < aniPetFish.nativeBufferSize; i++ )
        {
        	this.segments[ i ] = new FishSegment( fish );
        	this.segments[ i ].angle = segmentAngle;
        }
        
        // load below reads into this object, so it must exist before that call replaces the null
        // set above.
        this.state = new FishState();
        
        /* Sprite */
        this.load( context );
    }

    /**
	 * Sets the sprite's UV coordinates and body dimensions.
	 */
    private void setTexCoords( int left, int top, int width, int height, float scale )
    {
    	// U is divided by 256 and V by 1024: width 128 gives 0.5, height 100 gives about 0.098.
    	this.texLeft = 0.00390625f * left;
        this.texTop = 0.0009765625f * top;
        this.texWidth = 0.00390625f * width;
        this.texHeight = 0.0009765625f * height;
        // The half width uses the 1/256 U scale rather than the V scale, so body proportions
        // follow the frame's pixels: height 100 at scale 1 gives 100/256/2 ≈ 0.195.
        this.bodyHalfWidth = 0.00390625f * height / 2 * scale;
        // The whole body length is frame width/256 × scale, split evenly over the segments: width
        // 128 at scale 1 gives a total of 0.5.
        this.segmentLength = 0.00390625f * width * scale / aniPetFish.nativeBufferSize;
    }

	/**
	 * Checks whether an index is valid.
	 * 
	 * @param index	The index to check.
	 */
    private static boolean isValidIndex( int index )
    {
    	// state.type is checked here before it is used to index FishKeeping.sizeFactors in load.
    	return index >= 0 && index < FishKeeping.fishImages.length;
    }
    
    /**
	 * Saves the sprite's state through the fish's handler.
	 */
    private void scheduleRefresh()
    {
    	// The save itself happens later in FishRefreshTask.run, which passes this sprite's state
    	// to FishDatabase.saveFishToPrefs.
    	this.fish.handler.post( new FishRefreshTask( this ) );
    }
    
    /**
	 * Tries to start carrying a baby.
	 * 
	 * @return	True if the baby cycle has been started, false otherwise.
	 */
    private boolean tryStartBaby()
    {
    	// A baby starts only on a grown fish (size ≥ 4) not already carrying one, after at least
    	// 10 counted taps, with energy above 0.71, and then only on a 1-in-5 draw. The caller is
    	// left to save the change.
    	boolean started = true;
    	
    	if( this.state.size >= 4.0f && this.state.havingBaby == 0 && this.state.touchCount >= 10 && this.state.energy > 0.71f && this.fish.random.nextInt( 5 ) == 0 )
		{
			this.state.havingBaby = 1;
			this.state.touchCount = 0;
			this.state.babyTime = System.currentTimeMillis();
		}
    	else
    	{
    		started = false;
    	}
		
    	return started;
    }
    
    private void updateTargetX()
    {
    	// The target lies one scaled body length beyond the tank width, on the side the fish
    	// is already heading for.
    	float s = this.segmentLength * aniPetFish.nativeBufferSize * this.state.size + this.fish.aquarium.width;
    	
    	// The side is kept from the current target, with 0 counted as right. Example: total
    	// segment length 0.5, size 2 and width 3 give s = 1 + 3 = 4.
    	if( this.targetX < 0.0f )
    	{
    		this.targetX = -s;
    	}
    	else
    	{
    		this.targetX = s;
    	}
    }
    
    /**
     * Applies growth, baby and energy changes once per elapsed day.
     */
    public final void update()
    {
    	if( this.active )
    	{
            long now = System.currentTimeMillis();
            
            // A stored time in the future is pulled back to now, so deltaDays comes out zero
            // rather than negative.
            if( this.state.updateTime > now )
            {
            	this.state.updateTime = now;
            }
            
            // fish.time is one shared object set twice, so the current year and day have to be
            // read before it is set to the stored update time.
            this.fish.time.set( now );
            
            int currentYear = this.fish.time.year;
            int currentDay = this.fish.time.yearDay;
            
            this.fish.time.set( this.state.updateTime );
            
            int previousYear = this.fish.time.year;
            int previousDay = this.fish.time.yearDay;
            
            int deltaDays = 0;
            
            if( currentYear > previousYear )
            {
            	// Across a year boundary the count adds 365: last year's day 360 and this year's
            	// day 3 give 3 + 365 − 360 = 8.
            	deltaDays = currentDay + 365 - previousDay;
            }
            else
            {
            	deltaDays = currentDay - previousDay;
            }
            
            // Growth, the baby timer and energy loss run only when at least one calendar day has
            // passed; updateTime moves forward only then.
            if( deltaDays > 0 )
            {
            	this.state.updateTime = now;
            	
            	/* Grow: 1% of the food becomes size gain; beyond size 4
            	growth slows down to 5% of that. */
            	float previousSize = this.state.size;
            	// Example: food 50 gives growth 0.5, and food is reset so it counts only once.
            	// From size 3.8 the new size 4.3 becomes (4.3 − 4) × 0.05 + 4 = 4.015; from 4.2 it
            	// becomes 4.2 + 0.025 = 4.225.
            	float growth = 0.01f * this.state.food;
				this.state.food = 0;
				float newSize = previousSize + growth;
	            
				if( newSize > 4.0f )
	            {
	            	if( previousSize < 4.0f )
	            	{
                        this.state.size = ( newSize - 4.0f ) * 0.05f + 4.0f;
	            	}
	            	else
	            	{
	            		this.state.size += growth * 0.05f;
	            	}
	            	
	            	// The baby timer and baby starts are handled only in this branch, for fish
	            	// whose size is past 4.
	            	if( this.state.havingBaby > 0 )
	            	{
	            		// Seven days in milliseconds, 604,800,000, which fits in an int.
	            		long maxBabyTime =  7 * 24 * 60 * 60 * 1000;
                    
						if( ( System.currentTimeMillis() - this.state.babyTime ) >= maxBabyTime )
						{
							this.state.baby += 1;
							this.state.havingBaby = 0;
	                    
							if( isValidIndex( this.state.type ) )
							{
	                        	// When FishKeeping.getSpriteIndex returns a slot for this type,
	                        	// the sprite in that slot takes this fish's frame and reruns load,
	                        	// which reads its own stored slot.
	                        	int slot = FishKeeping.getSpriteIndex( this.fish.context, this.state.type );
	                        	
                              	if( slot >= 0 && this.fish.aquarium != null && this.fish.aquarium.aquariumFish != null )
                              	{
                                 	FishSprite2 sprite = this.fish.aquarium.aquariumFish.fishes[ slot ];
                                    
                                    if( sprite != null )
                                    {
                                        sprite.setFrame( this.frameLeft, this.frameTop, this.frameWidth, this.frameHeight );
                                        sprite.load( this.fish.context );
                                    }
                              	}
	                        }
						}
	            	}
	            	else
	            	{
                        // The result is not needed here because adjustEnergy below schedules a
                        // save anyway.
                        this.tryStartBaby();
	            	}
	            }
	            else
	            {
	                // Below size 4 the speed scales in proportion to size: 0.006 at size 2 becomes
	                // 0.0075 at size 2.5.
	                this.speed = this.speed * newSize / previousSize;
	                this.state.size = newSize;
	            }
	            
	            // The target is recomputed because the body length beyond the edge depends on the
	            // new size.
	            this.updateTargetX();
	            
	            // Energy falls by 0.3 per day, so 2 days give −0.6, clamped at 0. The save
	            // scheduled by adjustEnergy also stores the new updateTime.
	            this.adjustEnergy( -0.3f * deltaDays );
            }
            else if( this.tryStartBaby() )
            {
            	// On calls where no day has passed, state is saved only when a baby cycle starts.
            	this.scheduleRefresh();
            }
    	}
    }
    
    public final void adjustEnergy( float energy )
    {
    	if( this.active )
    	{
			// Energy is clamped to 0..1 after the change, so a full fish fed again stays at 1.
			this.state.energy += energy;
			
			if( this.state.energy > 1.0f )
			{
				this.state.energy = 1.0f;
			}
			
			if( this.state.energy < 0.0f )
			{
				this.state.energy = 0.0f;
			}
			
            // Alpha and fading are recomputed from energy on every call. Without fishDie the
            // fish stays fully visible.
            this.alpha = 1.0f;
            this.fading = false;
			
			if( this.fish.fishDie )
            {
               // The checks run from mild to severe and each later match overrides the earlier
               // ones: energy 0.3 passes the 0.71 and 0.41 checks and ends at alpha 0.3, fading.
               if( this.state.energy < 0.71f )
               {
               	this.alpha = 0.8f;
               }
                  
               if( this.state.energy < 0.41f )
               {
                  this.alpha = 0.3f;
                  this.fading = true;
               }
                  
               if( this.state.energy < 0.11f )
               {
                  this.alpha = 0.05f;
                  this.fading = true;
               }
               
               if( this.state.energy <= 0.0f )
               {
                  this.alpha = 0.0f;
                  this.fading = true;
               }
            }
            
         	// Every call on an active sprite saves, even a zero change such as the one from load.
         	// An inactive sprite neither changes nor saves.
         	this.scheduleRefresh();
    	}
    }

    public final void setFrame( int left, int top, int width, int height )
    {
        this.frameLeft = left;
        this.frameTop = top;
        this.frameWidth = width;
        this.frameHeight = height;
        
        // This uses the current sizeFactor; a later load recomputes with the type's sizeFactor.
        this.setTexCoords( this.frameLeft, this.frameTop, this.frameWidth, this.frameHeight, this.sizeFactor );
    }

    public final void load( Context context )
    {
        // The slot is read by index. A stored type outside FishKeeping.fishImages leaves the sprite
        // inactive.
        FishDatabase.loadFishFromPrefs( this.fish.context, this.state, this.index );
        
        if( !isValidIndex( this.state.type ) )
        {
            this.active = false;
            return;
        }

        this.active = true;
        
        // A zero change only derives alpha and fading from the loaded energy (and schedules a
        // save).
        this.adjustEnergy( 0.0f );

        // The speed setting scales both turning and base speed: a factor of 1 gives turnRange 2
        // and a base of 0.003 before resetSpeed's random spread.
        float speedFactor = WallpaperSettings.getFishSpeed( context );
        
        this.turnRange = speedFactor * 2;
        this.resetSpeed( 0.003f * speedFactor );
        // This read is safe only after the validity check above, since it indexes by type.
        this.sizeFactor = FishKeeping.sizeFactors[ this.state.type ];
        
        this.setTexCoords( this.frameLeft, this.frameTop, this.frameWidth, this.frameHeight, this.sizeFactor );
        // The target distance is recomputed for the body length under the new sizeFactor.
        this.updateTargetX();
    }
    
    public final void draw( GL10 gl )
    {
		// An idle fish starts a wiggle with a 1-in-10 chance per drawn frame.
		if( !this.wiggling && this.fish.random.nextInt( 10 ) == 1 )
		{
			this.wiggling = true;
			this.wiggleOffset = 0;
			this.wiggleStep = 1;
		}
		
		if( this.wiggling )
		{
			// A wiggle lasts 16 frames: offsets 1,2,3,4,3,2,1,0,−1,−2,−3,−4,−3,−2,−1,0, ending
			// when it returns to 0 while stepping up.
			this.wiggleOffset += this.wiggleStep;
			        
			if( this.wiggleOffset >= 4 )
			{
				this.wiggleStep = -1;
			}
			else if( this.wiggleOffset <= -4 )
			{
				this.wiggleStep = 1;
			}
			        
			if( this.wiggleOffset == 0 && this.wiggleStep == 1 )
			{
				this.wiggling = false;
			}
		}
		
		if( this.fish.vertexBuffer == null )
		{
			// The buffer lives on the parent fish and is rebuilt on every call, so it has to be
			// handed over before anything else writes to it. It holds nativeBufferSize + 1 joints
			// × 2 vertices × 5 floats.
			this.fish.vertexBuffer = new float[ ( aniPetFish.nativeBufferSize + 1 ) * 10 ];
		}
		
		/* Each joint of the body holds two vertices of five floats: x, y, z, u, v. */
		float x = 0.0f;
		float y = 0.0f;
		float z = 0.0f;
		
		float segmentHalfWidth = this.bodyHalfWidth;
		
		// The first joint sits at the origin with its two vertices at ±half width; its UV slots
		// (3, 4, 8, 9) are filled by the loops below.
		this.fish.vertexBuffer[ 0 ] = x;
		this.fish.vertexBuffer[ 1 ] = y + segmentHalfWidth;
		this.fish.vertexBuffer[ 2 ] = z;
		
		this.fish.vertexBuffer[ 5 ] = x;
		this.fish.vertexBuffer[ 6 ] = y - segmentHalfWidth;
		this.fish.vertexBuffer[ 7 ] = z;
		
		int vertex = 10;
		FishSegment root = this.segments[ 0 ];
		// Bend amplitude in degrees, 5 per wiggle step, so ±20 at offset ±4.
		float range = 20.0f * this.wiggleOffset / 4.0f;
		float segmentLength = this.segmentLength;
		
		for( int i = 0; i < aniPetFish.nativeBufferSize; i++ )
		{
			// Angles are relative to segment 0 because glRotatef later turns the whole mesh by
			// segment 0's angle, so the first segment lies along +x.
			float angle = ( this.segments[ i ].angle - root.angle ) * (float)Math.PI / 180.0f;
			
			float sin = (float)Math.sin( angle );
			float cos = (float)Math.cos( angle );
			
			float length;
			
			/* While wiggling, the rear half of the body bends out of the plane. */
			if( this.wiggling && i > aniPetFish.nativeBufferSize / 2 )
			{
				// Past the middle, the bend rises by 2 × range / nativeBufferSize degrees per
				// segment and nears range at the tail. The cosine shortens the projected step
				// while z climbs, lifting the tail out of the plane.
				float r = 2.0f * range / aniPetFish.nativeBufferSize * ( i - aniPetFish.nativeBufferSize / 2 ) * (float)Math.PI / 180.0f;
				length = (float)Math.cos( r ) * segmentLength;
				z += (float)Math.sin( r ) * segmentLength;
			}
			else
			{
				length = segmentLength;
			}
			
			x += length * cos;
			y += length * sin;
			
			// (−sin, cos) × half width is perpendicular to the segment direction, so the two
			// vertices straddle the spine.
			float dxh = segmentHalfWidth * sin;
			float dyh = segmentHalfWidth * cos;
			
			this.fish.vertexBuffer[ vertex ] = x - dxh;
			this.fish.vertexBuffer[ vertex + 1 ] = y + dyh;
			this.fish.vertexBuffer[ vertex + 2 ] = z;
			
			this.fish.vertexBuffer[ vertex + 5 ] = dxh + x;
			this.fish.vertexBuffer[ vertex + 6 ] = y - dyh;
			this.fish.vertexBuffer[ vertex + 7 ] = z;
			
			vertex += 10;
		}
		
		int uv = 3;
		float u2 = this.texLeft;
		float v2 = this.texTop;
		// U advances by an equal share of the frame width per joint, so the frame's texture is
		// spread evenly along the bent strip.
		float u = this.texWidth / aniPetFish.nativeBufferSize;
		
		/* A weak fish gets its texture flipped vertically. */
		if( this.fading )
		{
			// Headings from 90 to 270 face left. For each side the fading branch swaps the two V
			// values relative to the normal branch below, which turns the fish upside down.
			if( this.heading >= 90 && this.heading <= 270 )
			{
				for( int j = 0; j <= aniPetFish.nativeBufferSize; j++ )
				{
					this.fish.vertexBuffer[ uv ] = u2;
					this.fish.vertexBuffer[ uv + 1 ] = this.texHeight + v2;
					this.fish.vertexBuffer[ uv + 5 ] = u2;
					this.fish.vertexBuffer[ uv + 6 ] = v2;
					uv += 10;
					u2 += u;
				}
			}
			else
			{
				for( int j = 0; j <= aniPetFish.nativeBufferSize; j++ )
				{
					this.fish.vertexBuffer[ uv ] = u2;
					this.fish.vertexBuffer[ uv + 1 ] = v2;
					this.fish.vertexBuffer[ uv + 5 ] = u2;
					this.fish.vertexBuffer[ uv + 6 ] = this.texHeight + v2;
					uv += 10;
					u2 += u;
				}
			}
		}
		else
		{	
			if( this.heading >= 90 && this.heading <= 270 )
			{
				for( int j = 0; j <= aniPetFish.nativeBufferSize; j++ )
				{
					this.fish.vertexBuffer[ uv ] = u2;
					this.fish.vertexBuffer[ uv + 1 ] = v2;
					this.fish.vertexBuffer[ uv + 5 ] = u2;
					this.fish.vertexBuffer[ uv + 6 ] = this.texHeight + v2;
					uv += 10;
					u2 += u;
				}
			}
			else
			{
				for( int j = 0; j <= aniPetFish.nativeBufferSize; j++ )
				{
					this.fish.vertexBuffer[ uv ] = u2;
					this.fish.vertexBuffer[ uv + 1 ] = this.texHeight + v2;
					this.fish.vertexBuffer[ uv + 5 ] = u2;
					this.fish.vertexBuffer[ uv + 6 ] = v2;
					uv += 10;
					u2 += u;
				}
			}
		}
		
	    float h = root.angle;
	    	
	    if( this.alpha == 0.0f )
	    {
	    	// A fish at alpha 0 is laid flat: angles from 90 to 270 snap to 180 and the rest snap
	    	// to 0, for example 100 becomes 180 and 30 becomes 0.
	    	h = ( h < 90.0f || h > 270.0f ) ? 0 : 180;
	    }
	    
		aniPetFish.nativeSetVertexBuffer( this.fish.vertexBuffer );
		
		gl.glPushMatrix();
	    gl.glTranslatef( this.posX, this.posY, 0.0f ); 
	    // The mesh is built at size 1 and scaled here by state.size.
	    gl.glScalef( this.state.size, this.state.size, 1.0f );
	    gl.glRotatef( h, 0.0f, 0.0f, 1.0f ); 
	    aniPetFish.nativeDrawElements();
	    gl.glPopMatrix();
	    
	    // The baby is the same mesh at scale 1, with the same rotation, placed one scaled body
	    // length behind the fish: to the right of a left-facing fish and to the left of a
	    // right-facing one.
	    if( this.state.havingBaby > 0 )
	    {
	    	gl.glPushMatrix();
	    	float babyX = this.posX;
	    	
	    	if( this.heading > 90 && this.heading < 270 )
	    	{
	    		babyX += this.segmentLength * aniPetFish.nativeBufferSize * this.state.size;
	    	}
	    	else
	    	{
	    		babyX -= this.segmentLength * aniPetFish.nativeBufferSize * this.state.size;
	    	}
	    	
	    	gl.glTranslatef( babyX, this.posY, 0.0f ); 
	    	gl.glScalef( 1.0f, 1.0f, 1.0f );
	    	gl.glRotatef( h, 0.0f, 0.0f, 1.0f ); 
	    	aniPetFish.nativeDrawElements();
	    	gl.glPopMatrix();
	    }
    }
    
    public final boolean containsPoint( float posX, float posY )
    {
    	boolean contains = false;
    	
    	// The point is rotated into segment 0's frame. The body runs from posX along segment 0's
    	// angle, so a hit needs 0 < rotatedX < body length and |rotatedY| < half width.
    	if( this.segments != null && this.segments[ 0 ] != null  )
    	{
	    	float x = ( posX - this.posX );
	    	float y = ( posY - this.posY );
	    	double angle = this.segments[ 0 ].angle * Math.PI / 180;
	    	double sin = Math.sin( angle );
	    	double cos = Math.cos( angle );
	    	
	    	float rotatedX = (float)( x * cos + y * sin );
	    	float rotatedY = (float)( y * cos - x * sin );
	    	
	    	// Sizes below 2 count as 2, which enlarges the tap area of small fish: at size 1 and
	    	// half width 0.195 the half width tested is 0.39.
	    	float size = this.state.size < 2 ? 2 : this.state.size;
	    	float w = this.bodyHalfWidth * size;
	    	float h = size * ( this.segmentLength * aniPetFish.nativeBufferSize );
	    	
	    	contains = ( rotatedX > 0 && rotatedX < h && rotatedY > -w && rotatedY < w );
    	}
    	
    	return contains;
    }
    
    public final void resetSpeed( float speed )
    {
    	// The random spread keeps the speed between 0.75 and 1.25 of the given value. Example:
    	// 0.003 with a draw of 0.5 stays 0.003, and at size 6 (capped to 4) becomes 0.012.
    	float s = ( 1.0f + ( 0.5f - this.fish.random.nextFloat() ) * 0.5f ) * speed;
    	
    	this.speed = ( this.state.size > 4 ? 4 : this.state.size ) * s;
    	this.drift = 0.0f;
    	this.driftTimer = 0.0f;
    }

    public final boolean isHungry()
    {
    	// Any energy below full counts as hungry, which gates feeding in move.
    	return this.state.energy < 1.0f;
    }

    public final void onTap()
    {
    	// The burst decays in move by 0.003 × size per step, so it always lasts 20 steps: at size
    	// 2 it starts at 0.12 and falls by 0.006.
    	this.burst = 0.003f * this.state.size * 20.0f;
    	
    	/* Taps on a grown fish count toward starting a baby. */
    	if( this.state.baby == 0 && this.state.havingBaby == 0 && this.state.size >= 4.0f )
		{
			this.state.touchCount += 1;
        	this.scheduleRefresh();
		}
    }
    
    public final void setTurnRange( float turnRange )
    {
    	// The doubling matches what load applies to the speed setting.
    	this.turnRange = turnRange * 2;
    }
    
    public final boolean isDead()
    {
    	// Without fishDie, energy never kills the fish.
    	return this.fish.fishDie && this.state.energy <= 0.0f;
    }
    
    /**
     * Moves the sprite one step.
     * 
     * @param	centerX	Center of the horizontal range the sprite swims in.
     * @return	True if the sprite has eaten food in this step.
     */
    public final boolean move( float centerX )
    {
        // A fish at alpha 0 stays in place and never eats.
        if( this.alpha == 0.0f )
        {
            return false;
        }
        
        /* Heading before this step; used to keep the fish facing its food. */
        float previousHeading = this.heading;
        
        // The offset lets the fish swim one scaled body length past the edge, plus one unscaled
        // length while a baby is drawn behind it.
        float offset = this.segmentLength * aniPetFish.nativeBufferSize * this.state.size;
        
        if( this.state.havingBaby > 0 )
        {
	        offset += this.segmentLength * aniPetFish.nativeBufferSize;
        }
        
        // Example: width 2, offset 0.5 and centerX 0 give minX −1.5, maxX 1.5 and a new target at
        // ±2.5.
        float minX = centerX - ( this.fish.aquarium.width / 2 + offset );
        float maxX = centerX + ( this.fish.aquarium.width / 2 + offset );
        float turnX = this.fish.aquarium.width + offset;
        
        boolean facingFood = false;
        boolean turnInZone = false;
                
        /* Destination */
        float dstX = this.targetX;
        float dstY = this.targetY;
        
        // Only zones 0 to 4 are looked up; a zone whose food is gone is dropped so the fish goes
        // back to wandering.
        if( this.zone >= 0 && this.zone < 5 )
        {
	        if( this.fish.feedingSystem.isAlive( this.zone ) )
	        {
	        	turnInZone = true;
	        	
	        	dstX = this.fish.feedingSystem.getX( this.zone );
	        	dstY = this.fish.feedingSystem.getY( this.zone );
	        	
	        	// The fish faces the food when the food is ahead on the side its heading points
	        	// to.
	        	if( ( this.posX < dstX && ( this.heading < 90 || this.heading > 270 ) ) || ( this.posX > dstX && ( this.heading > 90 && this.heading < 270 ) ) )
	        	{
	        		facingFood = true;
	        	}
	        }
	        else
	        {
	        	this.zone = -1;
	        }
        }
		
		float babyFactor = this.state.havingBaby > 0 ? 0.8f : 1.0f;

		// While the feeding system is present, alpha does not slow the fish. The size factor
		// counts at most 1.5.
		float speedFactor = ( this.fish.feedingSystem != null ? 1.0f : this.alpha ) * babyFactor * ( this.sizeFactor > 1.5f ? 1.5f : this.sizeFactor );
		
		// Example: speed 0.006, sizeFactor 2 (capped to 1.5) and carrying a baby give 0.006 × 0.8
		// × 1.5 = 0.0072.
		float s = this.speed * speedFactor;
       	
       	if( this.fish.speedVariation )
       	{
       		// This step's speed uses the drift value from before the update below.
       		s = ( this.speed + this.drift ) * speedFactor;
	       	
	       	if( this.drift == 0.0f )
	       	{
	       		// A drift of 0.015 to 0.03 starts on about 1 step in 1000. It holds for 150 steps,
	       		// then drops by 0.0003 per step, so a 0.015 drift ends 50 steps later.
	       		if( this.fish.random.nextInt( 1000 ) == 0 )
	       		{
	       			this.drift = 0.015000001f * ( 1.0f + this.fish.random.nextFloat() );
	       			this.driftTimer = 0.0f;
	       		}
	       	}
	       	else
	       	{
	       		this.driftTimer += 1;
	       		
	       		if( this.driftTimer >= 150 )
	       		{
	       			this.drift -= 0.0003f;
	       			
	       			if( this.drift <= 0.0f )
	       			{
	       				this.drift = 0.0f;
	       				this.driftTimer = 0.0f;
	       			}
	       		}
	       	}
       	}
       	
       	if( turnInZone )
       	{
       		// Speed doubles while chasing live food.
       		s *= 2;
       	}
       	
       	boolean eat = false;
		
		if( facingFood )
		{
			// The zone is cleared on any hit, but food and energy are added only when the fish is
			// hungry; adjustEnergy(1) fills the energy to 1.
			eat = this.fish.feedingSystem.hitTest( this.zone, this.posX, this.posY );
			
			if( eat )
			{
				this.zone = -1;
				
			   	if( this.isHungry() )
			   	{
				    int food = WallpaperSettings.getFishGrowthSpeed( this.fish.context );
				    
					this.state.food += food;
					
					this.adjustEnergy( 1.0f );
			   	}
			}
			else
			{
				// Steps left to reach the food at this speed. Within 30 steps the feeding system
				// supplies the approach height.
				float d = Math.abs( dstX - this.posX ) / s;
				
				if( d < 30 )
				{
					dstY = this.fish.feedingSystem.stepY( this.zone, d );
				}
			}
		}
		else
		{
	        // Past either edge, a new target is picked on the far side and a fish still facing
	        // outward is turned by 180: heading 200 becomes 380, then 20.
	        if( this.posX < minX )
	        {
	            this.targetX = turnX;
	            this.targetY = aniPetFish.randomY( this.fish );
	            
	            /* Is the fish looking to the left? */
	            if( this.heading > 90.0f && this.heading < 270.0f )
	            {
	            	/* Mirror the rotation */
	            	this.heading += 180.0f;
	            	
	            	if( this.heading > 360.0f )
	            	{
	            		this.heading -= 360.0f;
	            	}
	            }
	        }
	        
	        if( this.posX > maxX )
	        {
	        	this.targetX = -turnX;
	        	this.targetY = aniPetFish.randomY( this.fish );
	            
	            /* Is the fish looking to the right? */
	            if( this.heading < 90.0f || this.heading > 270.0f )
	            {
	            	/* Mirror the rotation */
	            	this.heading += 180.0f;
	            	
	            	if( this.heading > 360.0f )
	            	{
	            		this.heading -= 360.0f;
	            	}
	            }
	        }
	        
	        dstX = this.targetX;
	        dstY = this.targetY;
		}
        
        /* Rotation */
        float angle = (float)( Math.atan2( dstY - this.posY, dstX - this.posX ) / Math.PI * 180 );
        
        /* Fix any negative results */
        if( angle < 0 )
        {
            angle += 360.0f;
        }
        
        float deltaRotation = 0.0f;
        
        // The turn takes the shorter way round, capped at 30 degrees: heading 350 toward angle 10
        // gives 360 − 340 = 20, so the heading moves up past 360 and wraps.
        if( angle > this.heading )
        {
            deltaRotation = angle - this.heading; 
            
            if( deltaRotation < 180.0f )
            {
                if( deltaRotation > 30.0f )
                {
                    deltaRotation = 30.0f;
                }
            }
            else
            {
                deltaRotation = 360.0f - deltaRotation;
                
                if( deltaRotation > 30.0f )
                {
                    deltaRotation = 30.0f;
                }
                
                deltaRotation = -deltaRotation;
            }
        }
        else
        {
            deltaRotation = this.heading - angle; 
            
            if( deltaRotation < 180.0f )
            {
                if( deltaRotation > 30.0f )
                {
                    deltaRotation = 30.0f;
                }
                
                deltaRotation = -deltaRotation;
            }
            else
            {
                deltaRotation = 360.0f - deltaRotation;
                
                if( deltaRotation > 30.0f )
                {
                    deltaRotation = 30.0f;
                }
            }
        }
        
        // The capped turn is then scaled by a random 0 to 0.38, so at most about 11.4 degrees are
        // applied per step.
        this.heading += deltaRotation * ( this.fish.random.nextInt( 20 ) / 50.0f );
        
        /* Add variation */
        int random = this.fish.random.nextInt( 2 );
        
        if( random == 1 )
        {
            float turnFactor = this.turnRange;
			// On half the steps a jitter of up to ±turnRange/2 is added, reduced by a factor of
			// 1.5 for fish whose sizeFactor is above 1.5.
			this.heading += ( this.fish.random.nextFloat() - 0.5f ) * turnFactor / ( this.sizeFactor > 1.5f ? 1.5f : 1.0f );
        }
        
        /* Do not turn away from the food. */
        if( facingFood )
		{
			if( ( previousHeading < 90 || previousHeading > 270 ) && this.heading >= 90 && this.heading <= 270 ||
                ( previousHeading > 90 && previousHeading < 270 ) && ( this.heading <= 90 || this.heading >= 270 ) )
            {
                this.heading = previousHeading;
            }
		}
        
        /* Fix any negative results */
        if( this.heading < 0 )
        {
            this.heading += 360.0f;
        }
        else if( this.heading >= 360 )
        {
            this.heading -= 360.0f;
        }
        
        if( !this.fish.speedVariation && this.fish.random.nextInt( 60 ) == 1 )
        {
        	// Without speed variation, about 1 step in 60 scales the speed by 0.5 to 2.
        	s *= 0.5f + 1.5f * this.fish.random.nextFloat();
        }
        
        if( this.burst != 0.0f )
        {
        	// The burst adds to the speed with the same speedFactor and decays each step until it
        	// reaches 0.
        	s += this.burst * speedFactor;
        	this.burst -= 0.003f * this.state.size;
        	
        	if( this.burst <= 0 )
        	{
        		this.burst = 0.0f;
        	}
        }
        
        /* Update the coordinates */
        this.posX += (float)( s * Math.cos( this.heading * Math.PI / 180 ) );
        this.posY += (float)( s * Math.sin( this.heading * Math.PI / 180 ) );
        
        /* Move the head segment */
    	float h = this.heading + 180.0f;
    
    	if( h >= 360.0f )
    	{
    		h -= 360.0f;
    	}
    
        /* Move the rest of the segments */
        for( int i = aniPetFish.nativeBufferSize - 1; i > 0; i-- )
        {
            this.segments[ i ].angle = this.segments[ i - 1 ].angle;
        }
    
    	// Segment 0 points backwards and stores heading + 180; it moves after the others have
    	// taken its old angle.
    	this.segments[ 0 ].angle = h;
        
        return eat;
    }
}
