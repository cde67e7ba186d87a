// Stand-in for Minecraft's ChunkAccess (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
