// Stand-in for Minecraft's Block (host API, not rebuilt): a block with one state and the shape it
// renders with.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final RenderShape shape;
    private final BlockState defaultState = new BlockState(this);

    public Block() {
        this(RenderShape.MODEL);
    }

    public Block(RenderShape shape) {
        this.shape = shape;
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** getRenderShape */
    public RenderShape m_7514_(BlockState state) {
        return shape;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}";
    }
}
