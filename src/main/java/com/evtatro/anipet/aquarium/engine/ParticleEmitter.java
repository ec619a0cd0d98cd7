/*
 * Emits up to 30 rising bubble quads that share one mesh and one Random. Each draw call advances a
 * frame counter kept in the inherited offset field, spawns on some frames, moves every active
 * particle and draws it. After 400 frames the counter drops to -150, pausing spawning, and the
 * spawn point is moved near the x passed to draw.
 */
package com.evtatro.anipet.aquarium.engine;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public final class ParticleEmitter extends QuadMesh2
{
    /**
     * When all slots are active, spawnParticle adds nothing.
     */
    private static final int MAX_PARTICLES = 30;
    private static final int STARTOFFSET = 400;
    private Particle[] particles = null;
    private boolean spawnPaused = false;
    private float startX = 0;
    private float startY = 0;
    private float driftX = 0.03f;
    private float fallSpeed = 0.06f;
    private Aquarium screen = null;
    Random random = null;
    
    public ParticleEmitter( Aquarium s, Random generator )
    {
        setTextureRegion( 108, 108, 20, 20, 118, 118, 128, 128, 1.0f );
        this.screen = s;
        this.random = generator;
        this.particles = null;
        this.offset = 0;
        // This first spawn also allocates the array; draw does nothing while it is null.
        this.resetSpawn( 0 );
        spawnParticle( this.startX, this.startY );
    }

    private void resetSpawn( float currX )
    {
        // startX lands within half of minBound either side of currX; startY is maxBound/-4 times 1
        // to 2, e.g. maxBound 10 gives -2.5 down to -5.
        this.startX = currX + this.screen.minBound * (0.5f - random.nextFloat());
        this.startY = (this.screen.maxBound / -4.0f) * (1 + random.nextFloat());
    }
    
    private void spawnParticle( float x, float y )
    {
        if( this.particles==null )
        {
            this.particles = new Particle[MAX_PARTICLES];
        }
        
        // Slots are created lazily and only the first inactive one is reused per call.
        for( int i = 0; i < MAX_PARTICLES; ++i )
        {
            if( this.particles[i]==null )
                this.particles[i] = new Particle(this);
            
            Particle p = this.particles[i];
            if( p.active==false )
            {
                p.x = x;
                p.y = y;
                p.scaleX = p.owner.random.nextFloat() - 0.5f + 1;
                p.scaleY = p.scaleX * (1.0f - (p.owner.random.nextFloat() * 0.5f));
                p.active = true;
                return;
            }
        }
    }
    
    public final void draw( GL10 g, float offset )
    {
        if( this.particles!=null )
        {
            this.offset++;
            // The parameter offset shadows the counter field; it is the x the new spawn point
            // centres on.
            if( this.offset >= ParticleEmitter.STARTOFFSET )
            {
                this.offset = -150;
                this.resetSpawn( offset );
            }
            
            if( this.spawnPaused==false && this.offset>=0 )
            {
                // Spawns when the counter divides by 5 or 6, picked anew each frame.
                if( this.offset % (this.random.nextInt( 2 ) + 5) == 0 )
                    spawnParticle( this.startX, this.startY );
            }
            
            vertices.position( 0 );
            texCoords.position( 0 );
            indices.position( 0 );
        
            // draw the mesh
             g.glVertexPointer( 3, GL10.GL_FLOAT, 0, vertices );
             g.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, texCoords );
             
             for( int i = 0; i < MAX_PARTICLES; ++i )
             {
                 Particle p = this.particles[i];
                 if( p==null || p.active==false ) continue;

                 p.x += (p.owner.random.nextFloat() - 0.5f) * p.owner.driftX;
                 p.y += p.owner.fallSpeed;
                 // A particle switched off here is still drawn this one last frame.
                 if( p.y > p.owner.screen.maxBound /2 )
                     p.active = false;

                 // Push and pop keep each particle's translate and scale from affecting the next.
                 g.glPushMatrix(); // save current state
                 g.glTranslatef( p.x, p.y, 0 );
                 g.glScalef(p.scaleX, p.scaleY, 1);
                 g.glDrawElements( GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indices );
                 g.glPopMatrix(); // restore to previous matrix state
             }
        }
    }
}
