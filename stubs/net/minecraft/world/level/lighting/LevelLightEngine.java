// Stand-in for Minecraft's LevelLightEngine (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
