// Stand-in for Minecraft's EntityTypeTest (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
}
