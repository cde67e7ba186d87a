// Stand-in for Minecraft's Scoreboard (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.scores;

public class Scoreboard {
}
