// Stand-in for Minecraft's SoundEvent (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.sounds;

public class SoundEvent {
}
