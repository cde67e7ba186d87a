// Stand-in for Minecraft's LightLayer (host API, not rebuilt): only what SimuPack uses.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
