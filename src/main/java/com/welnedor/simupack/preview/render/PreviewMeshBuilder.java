package com.welnedor.simupack.preview.render;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.preview.PreviewRenderLevel;
import com.welnedor.simupack.preview.nbt.SchematicNBTLoader;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds a PreviewMesh from a block list. Blocks with a model are tessellated through the game's
 * block renderer into three layers, each uploaded to its own VertexBuffer; block-entity blocks
 * without a model (chests, signs) are set aside for VboCache to draw every frame. Vertex positions
 * stay in block coordinates, since VboCache centres the mesh when it draws. Render thread only.
 */
public final class PreviewMeshBuilder {

    private static final int SOLID = 0;
    private static final int CUTOUT = 1;
    private static final int TRANSLUCENT = 2;
    private static final int LAYER_COUNT = 3;

    /** Starting size of each layer's builder; it grows as a building needs. */
    private static final int INITIAL_BUFFER_SIZE = 262144;

    /**
     * One builder per layer, reused by every build: a BufferBuilder's memory is native and is never
     * given back, so new builders per build would leak it.
     */
    private static BufferBuilder[] layerBuilders;

    private PreviewMeshBuilder() {
    }

    public static PreviewMesh build(List<SchematicNBTLoader.SchematicBlock> blocks) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel clientLevel = mc.f_91073_;
        if (clientLevel == null) {
            throw new IllegalStateException("No client level to build the preview mesh in");
        }

        // Neighbour lookups (face culling, connected textures, tint) see only this building, with
        // light 15 everywhere, so the mesh matches the full-bright block entities drawn beside it.
        Map<BlockPos, BlockState> states = new HashMap<>();
        for (SchematicNBTLoader.SchematicBlock block : blocks) {
            states.put(block.pos(), block.blockState());
        }
        PreviewRenderLevel level = new PreviewRenderLevel(clientLevel, states, new HashMap<>());

        BlockRenderDispatcher blockRenderer = mc.m_91289_();
        RandomSource random = RandomSource.m_216327_();
        PoseStack poseStack = new PoseStack();
        List<SchematicNBTLoader.SchematicBlock> entityBlocks = new ArrayList<>();

        BufferBuilder[] builders = layerBuilders();
        for (BufferBuilder builder : builders) {
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85811_);
        }

        for (SchematicNBTLoader.SchematicBlock block : blocks) {
            BlockState state = block.blockState();
            BlockPos pos = block.pos();
            try {
                if (state.m_60799_() != RenderShape.MODEL) {
                    // Air, barriers and the like draw nothing. Block entities are drawn by VboCache.
                    if (state.m_60734_() instanceof EntityBlock) {
                        entityBlocks.add(block);
                    }
                    continue;
                }

                BufferBuilder builder = builders[layerOf(state)];
                poseStack.m_85836_();
                try {
                    poseStack.m_252880_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                    blockRenderer.m_234355_(state, pos, level, poseStack, builder, true, random);
                } finally {
                    poseStack.m_85849_();
                }
            } catch (RuntimeException e) {
                // One broken model leaves a gap instead of losing the whole preview.
                SimuPackMod.LOGGER.debug("Preview mesh skipped {} at {}", state, pos, e);
            }
        }

        // Ending every builder readies it for the next build. A layer without quads gives null.
        BufferBuilder.RenderedBuffer[] rendered = new BufferBuilder.RenderedBuffer[LAYER_COUNT];
        for (int i = 0; i < LAYER_COUNT; i++) {
            rendered[i] = builders[i].m_231168_();
        }

        VertexBuffer[] buffers = upload(rendered);
        return new PreviewMesh(buffers[SOLID], buffers[CUTOUT], buffers[TRANSLUCENT], entityBlocks);
    }

    /**
     * Solid stays solid, cutout and cutout-mipped share the cutout layer, and translucent and
     * tripwire share the translucent one.
     */
    private static int layerOf(BlockState state) {
        RenderType type = ItemBlockRenderTypes.m_109282_(state);
        if (type == RenderType.m_110451_()) {
            return SOLID;
        }
        if (type == RenderType.m_110466_() || type == RenderType.m_110503_()) {
            return TRANSLUCENT;
        }
        return CUTOUT;
    }

    private static VertexBuffer[] upload(BufferBuilder.RenderedBuffer[] rendered) {
        VertexBuffer[] buffers = new VertexBuffer[LAYER_COUNT];
        try {
            for (int i = 0; i < LAYER_COUNT; i++) {
                BufferBuilder.RenderedBuffer layer = rendered[i];
                if (layer == null) {
                    continue;
                }
                VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
                buffers[i] = buffer;
                // The upload releases the rendered data, also when it fails.
                rendered[i] = null;
                buffer.m_85921_();
                buffer.m_231221_(layer);
            }
        } catch (RuntimeException e) {
            for (VertexBuffer buffer : buffers) {
                if (buffer != null) {
                    buffer.close();
                }
            }
            for (BufferBuilder.RenderedBuffer layer : rendered) {
                if (layer != null) {
                    layer.m_231200_();
                }
            }
            throw e;
        } finally {
            VertexBuffer.m_85931_();
        }
        return buffers;
    }

    private static BufferBuilder[] layerBuilders() {
        if (layerBuilders == null) {
            layerBuilders = new BufferBuilder[LAYER_COUNT];
            for (int i = 0; i < LAYER_COUNT; i++) {
                layerBuilders[i] = new BufferBuilder(INITIAL_BUFFER_SIZE);
            }
        }
        return layerBuilders;
    }
}
