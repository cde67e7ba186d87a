// Stand-in for Minecraft's SoundSource (host API, not rebuilt): only what SimuPack uses.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, BLOCKS, PLAYERS
}
