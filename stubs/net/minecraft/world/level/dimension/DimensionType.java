// Stand-in for Minecraft's DimensionType (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level.dimension;

public class DimensionType {
}
