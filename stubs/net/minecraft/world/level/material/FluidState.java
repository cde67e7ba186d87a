// Stand-in for Minecraft's FluidState (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level.material;

public class FluidState {
}
