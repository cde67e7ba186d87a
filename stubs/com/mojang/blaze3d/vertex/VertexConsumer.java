// Stand-in for Mojang's VertexConsumer (host API, not rebuilt): takes vertices one element at a
// time.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public interface VertexConsumer {
    /** vertex */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color */
    VertexConsumer m_85950_(float r, float g, float b, float a);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** endVertex */
    void m_5752_();

    /** vertex, transformed by the matrix */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f v = matrix.transform(new Vector4f(x, y, z, 1.0f));
        return m_5483_(v.x, v.y, v.z);
    }
}
