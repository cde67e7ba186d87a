// Stand-in for Minecraft's FeatureFlagSet (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.flag;

public class FeatureFlagSet {
}
