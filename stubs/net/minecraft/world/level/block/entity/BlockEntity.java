// Stand-in for Minecraft's BlockEntity (host API, not rebuilt): only what SimuPack calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockPos pos;
    private BlockState state;
    private Level level;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos.m_7949_();
        this.state = state;
    }

    /** setLevel */
    public void m_142339_(Level level) {
        this.level = level;
    }

    /** setChanged: nothing to save in the stand-in. */
    public void m_6339_() {
    }

    /** setBlockState */
    public void m_155250_(BlockState state) {
        this.state = state;
    }

    /** getBlockPos */
    public BlockPos m_58899_() {
        return pos;
    }
}
