// Stand-in for Minecraft's ClipContext (host API, not rebuilt): a ray from one point to another for
// Level.m_45547_ (clip). Every block here is a full cube and none holds a fluid, so the shape and
// fluid modes change nothing.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    /** getFrom */
    public Vec3 m_45702_() {
        return from;
    }

    /** getTo */
    public Vec3 m_45693_() {
        return to;
    }

    public enum Block {
        OUTLINE
    }

    public enum Fluid {
        NONE
    }
}
