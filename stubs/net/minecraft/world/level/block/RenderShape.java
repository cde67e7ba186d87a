// Stand-in for Minecraft's RenderShape (host API, not rebuilt): only what SimuPack uses.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
