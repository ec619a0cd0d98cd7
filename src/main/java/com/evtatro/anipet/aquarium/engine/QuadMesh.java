package com.evtatro.anipet.aquarium.engine;

public final class QuadMesh extends QuadMesh2 {

    /**
     * Set the quad to extend by the specified half sizes around the center at (0,0). Vertices are built
     * with texture coordinates that map to the entire texture, across the whole region.
     * 
     * @param hw Half the width of the quad
     * @param hh Half the height of the quad
     */
    public final void setQuadSize( float hw, float hh )
    {
        // set the position and texture coordinates
        vertices.position( 0 );
        texCoords.position( 0 );
        // Vertices go in the order top-left, top-right, bottom-left, bottom-right, with the
        // texture's v axis pointing down; the index buffer depends on this order.
        vertices.put( -hw ); vertices.put( hh ); vertices.put( 0 ); texCoords.put( 0 ); texCoords.put( 0 ); // top left
        vertices.put(  hw ); vertices.put( hh ); vertices.put( 0 ); texCoords.put( 1 ); texCoords.put( 0 ); // top right
        vertices.put( -hw ); vertices.put( -hh ); vertices.put( 0 ); texCoords.put( 0 ); texCoords.put( 1 ); // bottom left
        vertices.put(  hw ); vertices.put( -hh ); vertices.put( 0 ); texCoords.put( 1 ); texCoords.put( 1 ); // bottom right
    }    
}
