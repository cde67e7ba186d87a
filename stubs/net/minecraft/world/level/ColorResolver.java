// Stand-in for Minecraft's ColorResolver (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level;

public interface ColorResolver {
}
