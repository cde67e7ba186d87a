// Stand-in for Minecraft's Fluid (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level.material;

public class Fluid {
}
