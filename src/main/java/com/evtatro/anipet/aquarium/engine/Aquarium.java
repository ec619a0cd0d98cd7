package com.evtatro.anipet.aquarium.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Scene holder: bounds, tilt, fish, food, scenery and light, with touch handling.
 */
public final class Aquarium {

  public float minBound = 6.0f;
  public float maxBound = 10.0f;

  /**
   * Visible tank width, and the spread of random fish positions (half the width either side of
   * the centre, the whole height); setBounds keeps them current.
   */
  public float width = minBound;
  public float xRange = minBound / 2.0f;
  public float yRange = maxBound;
  
  /**
   * Computed from the initial bounds; setBounds recalculates it later.
   */
  private float range = maxBound - minBound;
  private float tilt = 0.0f;

  private boolean backgroundMovable = true;
  
  private boolean started = false;

  public aniPetFish aquariumFish = null;

  private BubbleLayer lightRenderer = null;

  private QuadMesh background = null;
  
  private FishSwarm feedingSystem = null;
  private ParticleEmitter scenery = null;

  public Random random = null;

  private boolean launchSettings = false;

  private boolean landscape = false;
  private boolean rotated = false;
  
  public Aquarium(Context context) {

    // Initialize the fish keeping data.
    FishKeeping.initialize(context);
    
    // Randomly generate numbers using the system time.
    random = new Random();
    random.setSeed(System.currentTimeMillis());

    // Build the background mesh (always square).
    background = new QuadMesh();
    // Half-extents, so the quad spans maxBound on each side.
    background.setQuadSize(maxBound / 2.0f, maxBound / 2.0f);

    // Create the feeding system.
    feedingSystem = new FishSwarm(this, random);

    // Create the animated fish.
    aquariumFish = new aniPetFish(this, context, random, feedingSystem);

    // Create the scenery.
    scenery = new ParticleEmitter(this, random);

    // Create the light renderer.
    lightRenderer = new BubbleLayer(this, random);
  }
  
  /**
   * Returns 0 for no action, 1 when settings were opened, 2 for a fish touch and 3 for new feed.
   */
  public final int handleTouch(Context context, float x, float y, float bounds) {

    // No need to respond to touch events if there's no fish.
    if (aquariumFish == null || feedingSystem == null) {
      return 0;
    }

    // If launch settings is enabled, draw the button and check if it's pressed.
    if (launchSettings) {

      // Get the offset from the center.
      float offset = (-minBound / 2.0f) * 0.8f;
      float height = maxBound / 2.0f;
      
      // Correct the offset based on the current orientation.
      if (rotated) {
        offset = (-maxBound / 2.0f) * 0.8f;
        float ratio = (maxBound > minBound) ? 0.6f : 0.8f;
        height = (minBound / 2.0f) * ratio;
      } else {
        float ratio = (minBound > maxBound) ? 0.6f : 0.8f;
        height = (maxBound / 2.0f) * ratio;
      }

      float slop = 0.5f;
      
      // The hit box extends 1.5 to the right of the offset but only 0.5 to the left.
      if ((x >= offset - slop) && (x <= offset + 1.5f)) {
        if ((y >= height - slop) && (y <= height + slop)) {
          
          Intent intent = new Intent(context, WallpaperSettings.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          
          context.startActivity(intent);          
          return 1;
        }
      }
    }

    // Swap the x & y for landscape mode.
    if (rotated) {
      float temp = x;
      // Rotating the point by 90 degrees matches rotateView; the scroll offset is dropped because
      // the background does not move when rotated.
      x = -y;
      y = temp;
      bounds = 0;
    }    
    
    // Offset the correct x coordinate.
    x += bounds;
    
    // First see if we are touching a fish. If not we will animate additional food.
    if (aquariumFish.handleTouch(x, y)) {
      
      // Vibrate if the user wants and the system supports it.
      if (WallpaperSettings.isFishTouchVibration(context)) {        
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator!=null) {
          vibrator.vibrate(100);
        }
      }      
      return 2; // User touched a fish.
    }

    // Don't add food if there is any currently falling.
    if (feedingSystem.isAnyAlive()) {
    	return 0; // There is currently food there for your fish to eat.
    }
    
    int aliveCount = aquariumFish.countAlive();

    // Otherwise, check if we need to spawn a new particle to represent feed.
    if (aliveCount != 0) {

      int foodCount = feedingSystem.spawn(x, aliveCount);
      aquariumFish.assignSlots(foodCount);
      return 3; // The user fed his fish.
    }

    return 0; // No feed was added.
  }

  public final void setTilt(float s) {
    tilt = s;
  }

  public final void setBounds(float height, float width) {

    // Rotation only applies in landscape mode when the view is wider than it is tall.
    rotated = landscape && (height < width);
    
    // Swap width/height unless the view is rotated.
    if (!rotated) {
      float temp = width;
      width = height;
      height = temp;
    }

    // Only update the bounds and the background size when they change.
    if (minBound != width || maxBound != height) {
      
      minBound = width;
      maxBound = height;
      this.width = minBound;
      xRange = minBound / 2.0f;
      yRange = maxBound;
      
      float size = 5.0f;
      if (minBound < maxBound) {
        range = maxBound - minBound;
      } else {
        // When not taller than wide, the quad becomes 5% larger (5.25), and range is the overhang
        // of its 10.5 width beyond the view.
        size = 5.0f + 5.0f * 0.05f;
        range = (size * 2.0f) - minBound;
      }
      
      if (background != null) {
        background.setQuadSize(size, size);
      }
    }

  }

  public final void loadSettings(Context context) {

    if (aquariumFish != null) {
      aquariumFish.applySettings(context);
    }
    
    started = true;
    
    backgroundMovable = WallpaperSettings.isBackgroundMovable(context);
    
    if (lightRenderer != null) {
      lightRenderer.setAnimationSpeed(WallpaperSettings.getLightAnimationSpeed(context));
    }

    launchSettings = WallpaperSettings.isLaunchSettings(context);

    landscape = WallpaperSettings.isLandscapeMode(context);
	  // Re-applies the bounds in their original order so the new landscape setting can change
	  // rotation; the swap inside setBounds is undone by this ordering.
	  if (rotated) {
	    setBounds(maxBound, minBound);
	  } else {
      setBounds(minBound, maxBound);
	  }
  }

  public final void drawBackground(GL10 gl) {

    if (background != null) {
      background.draw(gl);
    }

  }

  public final void drawFish(GL10 gl, float centerX) {
    if (aquariumFish != null) {
      aquariumFish.drawFish(gl, centerX);
    }
  }

  public final void drawFeeding(GL10 gl, boolean foodShown) {

    if (feedingSystem.isAnyAlive()) {
      feedingSystem.update(foodShown);
      feedingSystem.draw(gl);
    }
  }

  // Returns the background offset for the current tilt and range.
  public final float getTiltOffset() {

    // tilt 0.5 centres the background; 0 and 1 shift it by half the range either way.
    float offset = (tilt - 0.5f) * range;
    
    return (backgroundMovable && !rotated) ? offset : 0;
  }
  
  public final void rotateView(GL10 gl) {
    
    if (rotated) {
      gl.glRotatef(-90.0f, 0.0f, 0.0f, 1.0f);
    }
    
  }

  public final void drawScenery(GL10 gl, float offset) {
    if (scenery != null) {
      scenery.draw(gl, offset);
    }
  }

  public final void drawLight(GL10 gl, float offset) {
    if (lightRenderer != null) {
      lightRenderer.draw(gl, offset);
    }
  }

  // Returns true if any feed is currently alive.
  public final boolean isFeeding() {
    return feedingSystem == null ? false : feedingSystem.isAnyAlive();
  }

  // Return a random boolean result from a 50/50 chance.
  public final boolean randomChance() {
    // Values 0 to 4 of ten give true, so the chance is even.
    return random.nextInt(10) < 5;
  }
  
  public final void startFishes() {
    if (aquariumFish != null) {
      aquariumFish.updateAll();
    }
  }
  
  public final void pauseFishes() {
    if (aquariumFish != null) {
      aquariumFish.pause();
    }
  }

}
