// Stand-in for Minecraft's ChunkStatus (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
}
