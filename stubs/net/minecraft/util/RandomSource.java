// Stand-in for Minecraft's RandomSource (host API, not rebuilt): the block renderer's random,
// which the stand-in renderer does not use.
package net.minecraft.util;

public interface RandomSource {
    /** create */
    static RandomSource m_216327_() {
        return new RandomSource() {
        };
    }
}
