// Stand-in for Minecraft's Biome (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level.biome;

public class Biome {
}
