// Stand-in for Minecraft's Tag (host API, not rebuilt): a named-binary-tag value.
package net.minecraft.nbt;

public interface Tag {
    /** getId */
    byte m_7060_();
}
