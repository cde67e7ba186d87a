/*
 * Orbit camera: the eye sits on a sphere around lookAt, placed by an azimuth, a polar angle and a
 * distance. rotate, zoom and pan change the target values or the lookAt point; getViewMatrix first
 * eases the smoothed copies toward the targets by the wall-clock time since the last update, then
 * builds a lookAt matrix from the smoothed values. fitToBounds and reset set targets and smoothed
 * copies together, so the view jumps instead of gliding.
 */
package com.welnedor.simupack.preview.ui;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class OrbitCamera {
    
    /**
     * Angle around the Y axis in the XZ plane: 0 puts the eye on +X of the target, PI/2 on +Z.
     */
    private float azimuthAngle = 0.0f;
    /**
     * Measured from +Y: 0 would be straight above the target, PI/2 level with it.
     */
    private float polarAngle = (float) (Math.PI / 4);
    private float distance = 10.0f;
    private Vec3 lookAt = Vec3.f_82478_;
    
    /**
     * These read the fields above, so they must stay declared after them. Moved earlier, they
     * would not compile.
     */
    private float smoothAzimuth = azimuthAngle;
    private float smoothPolar = polarAngle;
    private float smoothDistance = distance;
    private long lastUpdateTime = System.currentTimeMillis();
    
    /**
     * Fraction of the remaining gap closed per 1/60 s of elapsed time.
     */
    private static final float SMOOTH_FACTOR = 0.1f;
    private static final float MIN_DISTANCE = 1.0f;
    private static final float MAX_DISTANCE = 100.0f;
    /**
     * Keeps the eye off the vertical through the target, where the fixed up vector (0,1,0) would
     * be parallel to the view direction.
     */
    private static final float MIN_POLAR = 0.001f;
    private static final float MAX_POLAR = (float) Math.PI - MIN_POLAR;
    
    /**
     * Each call advances the smoothing, so a second call in the same frame sees almost no elapsed
     * time and barely moves.
     */
    public Matrix4f getViewMatrix() {
        updateSmooth();
        
        float cosPolar = (float) Math.cos(smoothPolar);
        float sinPolar = (float) Math.sin(smoothPolar);
        float cosAzimuth = (float) Math.cos(smoothAzimuth);
        float sinAzimuth = (float) Math.sin(smoothAzimuth);
        
        // E.g. distance 10, polar PI/2, azimuth 0 puts the eye at lookAt + (10, 0, 0).
        float x = (float) (this.lookAt.f_82479_ + smoothDistance * sinPolar * cosAzimuth);
        float y = (float) (this.lookAt.f_82480_ + smoothDistance * cosPolar);
        float z = (float) (this.lookAt.f_82481_ + smoothDistance * sinPolar * sinAzimuth);
        
        Vector3f eye = new Vector3f(x, y, z);
        Vector3f center = new Vector3f((float)this.lookAt.f_82479_, (float)this.lookAt.f_82480_, (float)this.lookAt.f_82481_);
        Vector3f up = new Vector3f(0, 1, 0);
        
        Matrix4f viewMatrix = new Matrix4f();
        viewMatrix.lookAt(eye, center, up);
        
        return viewMatrix;
    }
    
    public Matrix4f getViewMatrix(float partialTicks) {
        return getViewMatrix();
    }
    
    private void updateSmooth() {
        float deltaTime = (System.currentTimeMillis() - lastUpdateTime) / 1000.0f;
        // Frame-rate independent: at 1/60 s the factor is 1 - 0.9 = 0.1, at 1/30 s it is 1 - 0.81
        // = 0.19, and with no elapsed time it is 0.
        float factor = 1.0f - (float) Math.pow(1.0f - SMOOTH_FACTOR, deltaTime * 60.0f);
        // The next frame measures its gap from this one.
        this.lastUpdateTime = System.currentTimeMillis();
        
        smoothDistance = Mth.m_14179_(factor, smoothDistance, distance);
        smoothPolar = Mth.m_14179_(factor, smoothPolar, polarAngle);

        // Takes the short way round: target 3.0 and smoothed -3.0 give 6.0, wrapped to about
        // -0.28, so the eye crosses PI instead of sweeping back through 0.
        float azDiff = azimuthAngle - smoothAzimuth;
        while (azDiff > Math.PI) azDiff -= 2 * Math.PI;
        while (azDiff < -Math.PI) azDiff += 2 * Math.PI;
        smoothAzimuth += azDiff * factor;
    }
    
    /**
     * With sensitivity 1, a 100-pixel horizontal drag turns the azimuth by 1 radian.
     */
    public void rotate(float deltaX, float deltaY, float sensitivity) {
        float rotateSpeed = 0.01f * sensitivity;
        
        this.azimuthAngle -= deltaX * rotateSpeed;
        
        // Keep azimuth within the +/- PI range
        this.azimuthAngle = normalizeAngle(this.azimuthAngle);
        
        float deltaPolar = deltaY * rotateSpeed;
        this.polarAngle = Mth.m_14036_(this.polarAngle + deltaPolar, MIN_POLAR, MAX_POLAR);
        
        // The next smoothing step then measures its gap from this input rather than from the last
        // frame.
        this.lastUpdateTime = System.currentTimeMillis();
    }

    private float normalizeAngle(float angle) {
        while (angle > Math.PI) angle -= (float) (2 * Math.PI);
        while (angle < -Math.PI) angle += (float) (2 * Math.PI);
        return angle;
    }
    
    /**
     * Moves lookAt along the view direction (eye toward target) instead of changing distance;
     * smoothed angles are used so the motion follows what is on screen.
     */
    public void zoom(float amount, float sensitivity) {
        float cosPolar = (float) Math.cos(smoothPolar);
        float sinPolar = (float) Math.sin(smoothPolar);
        float cosAzimuth = (float) Math.cos(smoothAzimuth);
        float sinAzimuth = (float) Math.sin(smoothAzimuth);
        
        Vector3f forward = new Vector3f(
            -sinPolar * cosAzimuth,
            -cosPolar,
            -sinPolar * sinAzimuth
        ).normalize();
        
        // zoom never changes distance, so the step size stays the one set by fitToBounds or reset.
        float zoomSpeed = distance * 0.1f * sensitivity;
        
        this.lookAt = this.lookAt.m_82520_(
            forward.x * amount * zoomSpeed,
            forward.y * amount * zoomSpeed,
            forward.z * amount * zoomSpeed
        );
        
        this.lastUpdateTime = System.currentTimeMillis();
    }
    
    public void pan(float deltaX, float deltaY, float sensitivity) {
        // E.g. sensitivity 1 and distance 10 give 0.01 world units per pixel.
        float panSpeed = 0.01f * sensitivity * distance * 0.1f;
        
        float cosAzimuth = (float) Math.cos(smoothAzimuth);
        float sinAzimuth = (float) Math.sin(smoothAzimuth);
        float cosPolar = (float) Math.cos(smoothPolar);
        float sinPolar = (float) Math.sin(smoothPolar);
        
        Vector3f forward = new Vector3f(
            sinPolar * cosAzimuth,
            cosPolar,
            sinPolar * sinAzimuth
        ).normalize();
        
        Vector3f up = new Vector3f(0, 1, 0);
        // The cross product of target-to-eye with +Y gives the screen-right axis; the polar clamp
        // keeps sinPolar above zero, so it never collapses to zero length.
        Vector3f right = new Vector3f(forward).cross(up).normalize();
        
        if (Math.abs(cosPolar) < 0.01f) {
            right.set(-sinAzimuth, 0, cosAzimuth);
        }
        
        // Camera-relative up, perpendicular to both right and the view direction.
        Vector3f actualUp = new Vector3f(right).cross(forward).normalize();
        
        // Horizontal drag moves along right, and vertical drag moves against camera up, since
        // screen Y grows downward.
        this.lookAt = this.lookAt.m_82520_(
            right.x * deltaX * panSpeed - actualUp.x * deltaY * panSpeed,
            right.y * deltaX * panSpeed - actualUp.y * deltaY * panSpeed,
            right.z * deltaX * panSpeed - actualUp.z * deltaY * panSpeed
        );
        
        this.lastUpdateTime = System.currentTimeMillis();
    }
    
    /**
     * E.g. min (0,0,0) and max (9,9,9): each size is 10, radius about 8.66, and with a 60-degree
     * view the distance is 8.66 / 0.5 + 2.6, about 19.9, then clamped to 1..100.
     */
    public void fitToBounds(Vector3f min, Vector3f max) {
        float sizeX = max.x - min.x + 1;
        float sizeY = max.y - min.y + 1;
        float sizeZ = max.z - min.z + 1;
        
        float radius = (float) Math.sqrt(sizeX * sizeX + sizeY * sizeY + sizeZ * sizeZ) * 0.5f;
        float fov = (float) Math.toRadians(60.0);
        
        this.distance = radius / (float) Math.sin(fov * 0.5f) + radius * 0.3f;
        this.distance = Mth.m_14036_(this.distance, MIN_DISTANCE, MAX_DISTANCE);

        // The origin is where VboCache.render puts the center of the bounds.
        this.lookAt = new Vec3(0, 0, 0);

        this.azimuthAngle = (float) (Math.PI / 2);
        this.polarAngle = (float) (Math.PI / 2);
        
        this.smoothAzimuth = azimuthAngle;
        this.smoothPolar = polarAngle;
        this.smoothDistance = distance;
        
        this.lastUpdateTime = System.currentTimeMillis();
    }
    
    public void reset() {
        this.azimuthAngle = (float) (Math.PI / 2);
        this.polarAngle = (float) (Math.PI / 2);
        this.distance = 10.0f;
        this.lookAt = Vec3.f_82478_;
        
        this.smoothAzimuth = azimuthAngle;
        this.smoothPolar = polarAngle;
        this.smoothDistance = distance;
        
        this.lastUpdateTime = System.currentTimeMillis();
    }
    
    /**
     * These getters return the targets, not the smoothed values used for drawing.
     */
    public Vec3 getLookAt() {
        return lookAt;
    }
    
    public float getDistance() {
        return distance;
    }
    
    public float getAzimuthAngle() {
        return azimuthAngle;
    }
    
    public float getPolarAngle() {
        return polarAngle;
    }
}
