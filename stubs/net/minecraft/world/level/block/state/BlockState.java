// Stand-in for Minecraft's BlockState (host API, not rebuilt): a block's state, without
// properties.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private static final FluidState NO_FLUID = new FluidState();
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** getFluidState: no block here holds a fluid. */
    public FluidState m_60819_() {
        return NO_FLUID;
    }

    /** isAir */
    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    /** getRenderShape */
    public RenderShape m_60799_() {
        return block.m_7514_(this);
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
