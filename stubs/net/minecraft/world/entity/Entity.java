// Stand-in for Minecraft's Entity (host API, not rebuilt): only what SimuPack calls: position,
// rotation, the eye and look vectors, noPhysics and invisibility.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class Entity {
    /** noPhysics */
    public boolean f_19794_;
    /** The eye's height above the feet. */
    protected float eyeHeight;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean invisible;

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getYRot: the yaw in degrees, 0 facing +z (south), 90 facing -x (west). */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot: the pitch in degrees, 90 looking straight down. */
    public float m_146909_() {
        return xRot;
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** setXRot */
    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** isInvisible */
    public boolean m_20145_() {
        return invisible;
    }

    /** setInvisible */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /** getEyePosition */
    public Vec3 m_20299_(float partialTick) {
        return new Vec3(x, y + eyeHeight, z);
    }

    /** getViewVector: the unit vector of the pitch and yaw, as the game computes it. */
    public Vec3 m_20252_(float partialTick) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cosPitch = (float) Math.cos(pitch);
        return new Vec3((float) Math.sin(yaw) * cosPitch, -(float) Math.sin(pitch), (float) Math.cos(yaw) * cosPitch);
    }
}
