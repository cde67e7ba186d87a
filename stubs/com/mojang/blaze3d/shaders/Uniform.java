// Stand-in for Mojang's Uniform (host API, not rebuilt): a shader value, only remembered.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final float[] values = new float[3];

    /** set */
    public void m_5889_(float x, float y, float z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }
}
