// Stand-in for Minecraft's LevelData (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level.storage;

public interface LevelData {
}
