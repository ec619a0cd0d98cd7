/*
 * Keeps a fixed pool of five FishSprite objects that share this tank and random source. spawn
 * activates the first few sprites, update and draw pass to every sprite, and the index-based
 * getters forward to one sprite, so each index must be 0 to 4. anyAlive is set on spawn and
 * recomputed only after a successful hit.
 */
package com.evtatro.anipet.aquarium.engine;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public final class FishSwarm {
   private FishSprite[] fish = null;
   private boolean anyAlive = false;
   Aquarium tank = null;
   Random random = null;

   public FishSwarm(Aquarium tank, Random random) {
      this.tank = tank;
      this.random = random;

      fish = new FishSprite[5];
      for(int i = 0 ; i < 5 ; i++)
         fish[i] = new FishSprite(this);

      anyAlive = false;
   }

   public final float getX(int index) {
      return fish[index].getX();
   }

   public final float stepY(int index, float step) {
      return fish[index].nextY(step);
   }

   /**
    * spawnLimit must be at least 1, because Random.nextInt throws for zero or less. For example, a
    * limit of 3 spawns 1 to 3 sprites.
    */
   public final int spawn(float x, int spawnLimit) {
      // Cap the spawn count at the pool size.
      if(spawnLimit > 5)
         spawnLimit = 5;

      // Randomize spawn count.
      int spawnCount = random.nextInt(spawnLimit) + 1;

      // Turn on @spawnCount and set random start point at random y-plane.
      for(int i = 0 ; i < spawnCount ; i++) {
         // Sprites are taken from index 0 upward, so a new spawn restarts any still-alive sprites
         // in those slots. The start x lies within 1 of the given x, and the start y offset lies
         // in (-2, 0].
         float startX = (random.nextFloat() * 2.0f - 1.0f) * 1.0f + x;
         float startY = 0.0f - random.nextFloat() * 2.0f;

         fish[i].spawn(startX, startY);
      }

      anyAlive = true;

      return spawnCount;
   }

   public final void draw(GL10 gl) {
      for(int i = 0 ; i < 5 ; i++)
         fish[i].draw(gl);
   }

   public final void update(boolean foodShown) {
      for(int i = 0 ; i < 5 ; i++)
         fish[i].update(foodShown);
   }

   public final boolean isAnyAlive() {
      return anyAlive;
   }

   public final boolean hitTest(int index, float x, float y) {
      // Nothing gets hit at all.
      if(! fish[index].hitTest(x, y))
         return false;

      // Check to see if we're the last one standing.
      boolean foundAlive = false;

      for(int i = 0 ; i < 5 ; i++)
         if(fish[i].isAlive()) {
            foundAlive = true;
            break;
         }

      this.anyAlive = foundAlive;

      return true;
   }

   public final float getY(int index) {
      return fish[index].getY();
   }

   public final boolean isAlive(int index) {
      return fish[index].isAlive();
   }
}
