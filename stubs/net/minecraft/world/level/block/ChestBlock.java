// Stand-in for Minecraft's ChestBlock (host API, not rebuilt): a block drawn by its block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlock extends Block implements EntityBlock {
    public ChestBlock() {
        super(RenderShape.ENTITYBLOCK_ANIMATED);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BlockEntity(pos, state) {
        };
    }
}
