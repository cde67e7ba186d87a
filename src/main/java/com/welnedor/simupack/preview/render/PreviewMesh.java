package com.welnedor.simupack.preview.render;

import com.welnedor.simupack.preview.nbt.SchematicNBTLoader;
import com.mojang.blaze3d.vertex.VertexBuffer;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The GPU side of one building's preview: a vertex buffer per block layer, null for a layer with
 * no geometry, plus the block-entity blocks that VboCache draws every frame instead.
 */
public record PreviewMesh(@Nullable VertexBuffer solidBuffer,
                          @Nullable VertexBuffer cutoutBuffer,
                          @Nullable VertexBuffer translucentBuffer,
                          List<SchematicNBTLoader.SchematicBlock> entityBlocks) implements AutoCloseable {

    public PreviewMesh {
        entityBlocks = entityBlocks == null ? List.of() : List.copyOf(entityBlocks);
    }

    /**
     * True only with no buffer and no block entity, so a building made only of chests still counts
     * as something to draw.
     */
    public boolean isEmpty() {
        return solidBuffer == null && cutoutBuffer == null && translucentBuffer == null && entityBlocks.isEmpty();
    }

    /**
     * Frees the buffers. Closing a VertexBuffer twice is harmless, so this is too.
     */
    @Override
    public void close() {
        if (solidBuffer != null) {
            solidBuffer.close();
        }
        if (cutoutBuffer != null) {
            cutoutBuffer.close();
        }
        if (translucentBuffer != null) {
            translucentBuffer.close();
        }
    }
}
