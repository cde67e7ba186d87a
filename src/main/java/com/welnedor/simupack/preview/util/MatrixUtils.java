package com.welnedor.simupack.preview.util;

import org.joml.Matrix4f;

/**
 * Matrix helpers for the preview's off-screen render.
 */
public final class MatrixUtils {

    private MatrixUtils() {
    }

    /**
     * A new perspective projection in OpenGL clip space (depth -1..1), the convention of the game's
     * own projection. The field of view is vertical and in degrees.
     */
    public static Matrix4f createPerspectiveMatrix(float fovDegrees, float aspectRatio, float zNear, float zFar) {
        return new Matrix4f().setPerspective((float) Math.toRadians(fovDegrees), aspectRatio, zNear, zFar);
    }
}
