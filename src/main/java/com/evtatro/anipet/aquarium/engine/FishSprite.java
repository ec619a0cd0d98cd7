/*
 * Draws and moves one falling sprite as a textured quad, owned by a FishSwarm that supplies the
 * tank bounds and the random source. spawn places the sprite and gives it a random positive speed.
 * Each update then moves it down by that speed and rescales it by height until it reaches the
 * lower bound, where it stops but stays alive. hitTest kills it when a point lands close enough,
 * and draw skips dead sprites.
 */
package com.evtatro.anipet.aquarium.engine;

import javax.microedition.khronos.opengles.GL10;

public final class FishSprite extends QuadMesh2 {
   final FishSwarm manager;

   private float x = 0.0f;
   private float y = 0.0f;

   private float scratch = 0.0f;

   private float speed = 0.025f;

   private float scale = 1.0f;

   private boolean alive = false;

   /**
    * Create a new fish sprite.
    */
   public FishSprite(FishSwarm manager) {
      super();
      this.manager = manager;

      setTextureRegion(0, 0, 64, 64, 32, 32, 64, 64, 1.0f);

      this.offset = 0;
      this.alive = false;
   }

   private final float computeScale(boolean foodShown) {
      // With food shown the base scale drops to 0.75, so at mid-height (y = maxBound / 2) the
      // sprite is drawn at 0.75 instead of 1.0.
      float s = foodShown ? 0.75f : 1.00f;

      // The scale grows with y, slope (s-0.5)/maxBound. For an icon at y = maxBound it is 1.25,
      // and at y = 0 it is 0.75.
      return s + (s - 0.5f) / manager.tank.maxBound * (y - manager.tank.maxBound / 2.0f);
   }

   public final float getX() {
      return x;
   }

   /**
    * Predicts y after step updates without moving the sprite, e.g. y = 0, speed 0.025 and step 4
    * give -0.1. If that would pass the bound, the current y is returned instead.
    */
   public final float nextY(float step) {
      float r = y - speed * step;

      if(speed > 0.0f) {
         if(r < -manager.tank.maxBound * 31.0f / 80.0f)
            r = y;
      } else {
         if(r > manager.tank.maxBound / 2.0f)
            r = y;
      }

      return r;
   }

   public final void spawn(float x, float yy) {
      this.x = x;
      this.y = manager.tank.maxBound / 2.0f + yy;

      this.scale = 1.0f;
      this.offset = 0;

      // Speed is 0.025 times a factor in [0.75, 1.25), so it is always positive and a spawned
      // sprite always moves down.
      this.speed = 0.025f * (0.75f + manager.random.nextFloat() * 0.5f);

      this.alive = true;
   }

   @Override
   public final void draw(GL10 gl) {
      if(!this.alive)
         return;

      vertices.position(0);
      texCoords.position(0);
      indices.position(0);

      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);

      gl.glPushMatrix();

      gl.glTranslatef(this.x, this.y, 0.0f);
      gl.glScalef(this.scale, this.scale, 1.0f);

      gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indices);

      gl.glPopMatrix();
   }

   public final void update(boolean foodShown) {
      if(!this.alive)
         return;

      if(this.speed > 0.0f) {
         // Once y reaches -31/80 of maxBound, the sprite freezes in place and alive stays true.
         if(this.y > -manager.tank.maxBound * 31.0f / 80.0f) {
            this.y -= this.speed;
            this.scale = computeScale(foodShown);
         }
      } else {
         if(this.y < manager.tank.maxBound / 2.0f) {
            this.y -= this.speed;
            this.scale = computeScale(foodShown);
         } else
            this.alive = false;
      }
   }

   public final float getY() {
      return y;
   }

   public final boolean hitTest(float x, float y) {
      // A squared distance of at most 0.01 means a hit radius of 0.1 around the sprite's centre.
      if((x - this.x) * (x - this.x) + (y - this.y) * (y - this.y) <= 0.01f) {
         this.alive = false;
         return true;
      }
      return false;
   }

   public final boolean isAlive() {
      return this.alive;
   }
}
