// Stand-in for Minecraft's ProfilerFiller (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
