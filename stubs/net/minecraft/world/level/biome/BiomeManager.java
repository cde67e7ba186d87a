// Stand-in for Minecraft's BiomeManager (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
