// Stand-in for Minecraft's WritableLevelData (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level.storage;

public interface WritableLevelData extends LevelData {
}
