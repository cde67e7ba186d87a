// Stand-in for Minecraft's RegistryAccess (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.core;

public interface RegistryAccess {
}
