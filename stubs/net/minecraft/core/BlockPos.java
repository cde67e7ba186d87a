// Stand-in for Minecraft's BlockPos (host API, not rebuilt): only what SimuPack calls.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }
}
