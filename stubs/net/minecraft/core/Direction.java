// Stand-in for Minecraft's Direction (host API, not rebuilt): only what SimuPack uses.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
