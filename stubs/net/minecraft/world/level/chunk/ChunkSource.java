// Stand-in for Minecraft's ChunkSource (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level.chunk;

public class ChunkSource {
}
