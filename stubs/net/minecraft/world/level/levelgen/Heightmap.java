// Stand-in for Minecraft's Heightmap (host API, not rebuilt): only the kinds, as a parameter type.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING
    }
}
