/*
 * Keeps block states by position for a preview, with a one-way dispose that empties the cache and
 * turns later writes into no-ops. Reads of unknown positions, and every read after disposal, give
 * the default state of Blocks.f_50016_.
 */
package com.welnedor.simupack.preview;

import com.welnedor.simupack.SimuPackMod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// Mezipaměť stavů bloků pro náhled; po dispose() vrací jen vzduch.
public class PreviewWorld {
    private boolean disposed = false;
    private final Map<BlockPos, BlockState> blockCache = new HashMap<>();

    public PreviewWorld() {
        SimuPackMod.LOGGER.info("PreviewWorld created");
    }

    public void setBlock(BlockPos pos, BlockState state) {
        if (disposed) return;
        blockCache.put(pos.m_7949_(), state);
    }

    public BlockState getBlock(BlockPos pos) {
        if (disposed) return Blocks.f_50016_.m_49966_();
        return blockCache.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    public void clear() {
        // Does not set disposed, so the cache stays usable after clearing.
        blockCache.clear();
    }

    public void dispose() {
        if (disposed) return;
        disposed = true;
        clear();
        SimuPackMod.LOGGER.info("PreviewWorld disposed");
    }

    public boolean isDisposed() {
        return disposed;
    }

    public Map<BlockPos, BlockState> getBlockCache() {
        // Returns the live map, not a copy, so changes callers make affect the cache.
        return blockCache;
    }
}
