// Stand-in for Minecraft's LevelTickAccess (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.ticks;

public interface LevelTickAccess<T> {
}
