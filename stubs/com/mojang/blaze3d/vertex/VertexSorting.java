// Stand-in for Mojang's VertexSorting (host API, not rebuilt): how translucent quads are ordered.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    /** DISTANCE_TO_ORIGIN */
    VertexSorting f_276450_ = new VertexSorting() {
    };
}
