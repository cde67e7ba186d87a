// Stand-in for Minecraft's AABB (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.phys;

public class AABB {
}
