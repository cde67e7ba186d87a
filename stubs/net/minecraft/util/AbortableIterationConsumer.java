// Stand-in for Minecraft's AbortableIterationConsumer (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.util;

public interface AbortableIterationConsumer<T> {
}
