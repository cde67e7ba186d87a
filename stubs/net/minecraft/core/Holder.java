// Stand-in for Minecraft's Holder (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.core;

public interface Holder<T> {
}
