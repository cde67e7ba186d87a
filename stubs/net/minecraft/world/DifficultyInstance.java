// Stand-in for Minecraft's DifficultyInstance (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world;

public class DifficultyInstance {
}
