// Stand-in for Minecraft's BlockEntityRenderDispatcher (host API, not rebuilt): no block entity
// has a renderer here, so callers fall back to the block model.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderDispatcher {
    private Level level;

    /** setLevel */
    public void m_112257_(Level level) {
        this.level = level;
    }

    /** getRenderer (nullable) */
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) {
        return null;
    }
}
