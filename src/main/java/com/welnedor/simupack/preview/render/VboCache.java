/*
 * Keeps one GPU mesh per building id, built from schematic blocks clipped by the BoundsChecker,
 * and draws it with the bounds center moved to the origin. buildVboForBuilding and render re-queue
 * themselves onto the render thread when called from another thread. render draws the solid,
 * cutout and translucent buffers, then draws block-entity blocks one by one through a temporary
 * PreviewRenderLevel. Each entry owns its mesh: rebuilding, removing or clearing an entry closes
 * the old mesh through cleanup.
 */
package com.welnedor.simupack.preview.render;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.preview.BoundsChecker;
import com.welnedor.simupack.preview.PreviewRenderLevel;
import com.welnedor.simupack.preview.PreviewWorld;
import com.welnedor.simupack.preview.nbt.SchematicNBTLoader;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class VboCache {
    
    /**
     * Pairs a mesh with the bounds in force when it was built; the constructor copies both
     * vectors, so later changes to the checker's vectors do not move an existing preview.
     */
    private static class VboCacheEntry {
        PreviewMesh mesh;
        Vector3f boundsMin;
        Vector3f boundsMax;
        /**
         * Set to false by cleanup; render, isEmpty and hasCache then treat the entry as absent
         * even while it is still in the map.
         */
        boolean isValid;
        
        VboCacheEntry(PreviewMesh mesh, Vector3f min, Vector3f max) {
            this.mesh = mesh;
            this.boundsMin = new Vector3f(min);
            this.boundsMax = new Vector3f(max);
            this.isValid = true;
        }
        
        /**
         * The mesh is nulled after closing, so a second call does not close it again.
         */
        void cleanup() {
            if (mesh != null) {
                mesh.close();
                mesh = null;
            }
            isValid = false;
        }
    }
    
    private final Map<String, VboCacheEntry> vboCache = new HashMap<>();
    private final BoundsChecker boundsChecker;
    private final PreviewWorld previewWorld;
    
    public VboCache(BoundsChecker boundsChecker, PreviewWorld previewWorld) {
        this.boundsChecker = boundsChecker;
        this.previewWorld = previewWorld;
    }
    
    /**
     * When called off the render thread, the same arguments are queued as a render call and the
     * method returns at once, so the entry appears only after that call runs. Errors are logged,
     * never thrown to the caller.
     */
    public void buildVboForBuilding(String buildingId, List<SchematicNBTLoader.SchematicBlock> blocks) {
        if (!RenderSystem.isOnRenderThread()) {
            RenderSystem.recordRenderCall(() -> buildVboForBuilding(buildingId, blocks));
            return;
        }
        
        try {
            List<SchematicNBTLoader.SchematicBlock> clippedBlocks = boundsChecker.clipToBounds(blocks);
            
            // This return comes before the old entry is touched, so a building whose clip comes
            // out empty keeps its previous preview.
            if (clippedBlocks.isEmpty()) {
                SimuPackMod.LOGGER.warn("No blocks to cache for building: " + buildingId);
                return;
            }
            
            // The old mesh is closed before the new one is built; if the build then throws, the
            // old entry stays in the map marked invalid, and render skips it.
            VboCacheEntry oldEntry = vboCache.get(buildingId);
            if (oldEntry != null) {
                oldEntry.cleanup();
            }
            
            // These are the checker's bounds, not the extent of the clipped blocks, and render
            // centers on them.
            Vector3f minBounds = boundsChecker.getMinBounds();
            Vector3f maxBounds = boundsChecker.getMaxBounds();
            
            PreviewMesh mesh = PreviewMeshBuilder.build(clippedBlocks);
            
            VboCacheEntry newEntry = new VboCacheEntry(mesh, minBounds, maxBounds);
            vboCache.put(buildingId, newEntry);
            
            SimuPackMod.LOGGER.info("VBO cache built for building: " + buildingId + 
                " with " + clippedBlocks.size() + " blocks, mesh empty: " + mesh.isEmpty());
                
        } catch (Exception e) {
            SimuPackMod.LOGGER.error("Error building VBO cache for building: " + buildingId, e);
        }
    }
    
    /**
     * The early return runs before the thread check, so nothing is queued for a missing or empty
     * entry. A queued call keeps the same Matrix4f objects, so changes made to them before it runs
     * show up in the draw.
     */
    public void render(String buildingId, Matrix4f viewMatrix, Matrix4f projectionMatrix) {
        VboCacheEntry entry = vboCache.get(buildingId);
        if (entry == null || !entry.isValid || entry.mesh == null || entry.mesh.isEmpty()) {
            return;
        }
        
        if (!RenderSystem.isOnRenderThread()) {
            RenderSystem.recordRenderCall(() -> render(buildingId, viewMatrix, projectionMatrix));
            return;
        }
        
        try {
            Minecraft mc = Minecraft.m_91087_();
            
            // The center of the stored box, e.g. min (0,0,0) and max (10,4,6) give an offset of
            // (5,2,3), which the translation below moves to the origin.
            float offsetX = (entry.boundsMin.x + entry.boundsMax.x) * 0.5f;
            float offsetY = (entry.boundsMin.y + entry.boundsMax.y) * 0.5f;
            float offsetZ = (entry.boundsMin.z + entry.boundsMax.z) * 0.5f;

            PoseStack vboPose = new PoseStack();
            vboPose.m_85850_().m_252922_().set(viewMatrix);
            vboPose.m_252880_(-offsetX, -offsetY, -offsetZ);

            PreviewMesh mesh = entry.mesh;
            // Translucent geometry is drawn last so it blends over the solid and cutout geometry
            // already on screen.
            drawVBO(mesh.solidBuffer(), RenderType.m_110451_(), vboPose, projectionMatrix);
            drawVBO(mesh.cutoutBuffer(), RenderType.m_110457_(), vboPose, projectionMatrix);
            drawVBO(mesh.translucentBuffer(), RenderType.m_110466_(), vboPose, projectionMatrix);
            renderEntityBlocks(mesh.entityBlocks(), mc, offsetX, offsetY, offsetZ);
                
        } catch (Exception e) {
            SimuPackMod.LOGGER.error("Error rendering VBO cache for building: " + buildingId, e);
        }
    }
    
    /**
     * A null buffer skips everything, including the render-type calls; without a shader the
     * render-type calls before and after still run but nothing is drawn.
     */
    private static void drawVBO(VertexBuffer vbo, RenderType renderType, PoseStack poseStack, Matrix4f projection) {
        if (vbo == null) {
            return;
        }
        
        renderType.m_110185_();
        ShaderInstance shader = RenderSystem.getShader();

        if (shader != null) {
            if (shader.f_173320_ != null) {
                shader.f_173320_.m_5889_(0.0f, 0.0f, 0.0f);
            }
            
            // Bind, draw with the pose's current matrix and the given projection, then the static
            // call releases the buffer.
            vbo.m_85921_();
            vbo.m_253207_(poseStack.m_85850_().m_252922_(), projection, shader);
            VertexBuffer.m_85931_();
        }

        renderType.m_110188_();
    }
    
    /**
     * Returns without drawing when there are no entity blocks, no client level, or no block entity
     * could be created. The block entities are created anew on every call, so per-frame cost grows
     * with their count.
     */
    private void renderEntityBlocks(List<SchematicNBTLoader.SchematicBlock> entityBlocks, Minecraft mc,
                                    float offsetX, float offsetY, float offsetZ) {
        if (entityBlocks == null || entityBlocks.isEmpty()) {
            return;
        }

        ClientLevel clientLevel = mc.f_91073_;
        if (clientLevel == null) {
            return;
        }

        Map<BlockPos, BlockEntity> previewBlockEntities = createPreviewBlockEntities(entityBlocks);
        if (previewBlockEntities.isEmpty()) {
            return;
        }

        PreviewRenderLevel previewLevel = new PreviewRenderLevel(
            clientLevel,
            previewWorld.getBlockCache(),
            previewBlockEntities
        );

        // Every block entity gets the preview level before any renderer runs, so renderers that
        // read their level see the preview.
        for (BlockEntity blockEntity : previewBlockEntities.values()) {
            blockEntity.m_142339_(previewLevel);
            blockEntity.m_6339_();
        }

        BlockRenderDispatcher blockRenderer = mc.m_91289_();
        BlockEntityRenderDispatcher blockEntityRenderDispatcher = mc.m_167982_();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();

        PoseStack poseStack = new PoseStack();
        // The dispatcher is pointed at the preview level for this loop; the call after the loop
        // points it back at the client level.
        blockEntityRenderDispatcher.m_112257_(previewLevel);

        for (SchematicNBTLoader.SchematicBlock block : entityBlocks) {
            BlockState state = block.blockState();
            // Same offset as the mesh, so these blocks line up with the VBO geometry.
            float x = block.pos().m_123341_() - offsetX;
            float y = block.pos().m_123342_() - offsetY;
            float z = block.pos().m_123343_() - offsetZ;

            // Push and pop around each block keep one block's translation from adding to the next.
            poseStack.m_85836_();
            poseStack.m_252880_(x, y, z);

            // When there is no block entity, no renderer, or the renderer throws, the block state
            // is drawn by the block renderer instead.
            boolean rendered = false;
            BlockEntity blockEntity = previewBlockEntities.get(block.pos());
            if (blockEntity != null) {
                try {
                    BlockEntityRenderer<BlockEntity> renderer =
                        blockEntityRenderDispatcher.m_112265_(blockEntity);
                    if (renderer != null) {
                        // 15728880 is full-bright packed light
                        renderer.m_6922_(blockEntity, 0.0f, poseStack, bufferSource,
                            15728880, OverlayTexture.f_118083_);
                        rendered = true;
                    }
                } catch (Exception e) {
                    SimuPackMod.LOGGER.debug("Preview block entity render fallback for: {}", state.m_60734_(), e);
                }
            }

            if (!rendered) {
                blockRenderer.m_110912_(
                    state,
                    poseStack,
                    bufferSource,
                    15728880,
                    OverlayTexture.f_118083_
                );
            }
            poseStack.m_85849_();
        }

        // All queued geometry is drawn once, after every block has been added.
        bufferSource.m_109911_();
        blockEntityRenderDispatcher.m_112257_(clientLevel);
    }

    /**
     * Only blocks whose block is an EntityBlock are kept; a null result or an exception from its
     * factory skips that block. LinkedHashMap keeps schematic order, and a repeated position
     * overwrites the earlier entity.
     */
    private Map<BlockPos, BlockEntity> createPreviewBlockEntities(List<SchematicNBTLoader.SchematicBlock> entityBlocks) {
        Map<BlockPos, BlockEntity> previewBlockEntities = new LinkedHashMap<>();

        for (SchematicNBTLoader.SchematicBlock block : entityBlocks) {
            BlockState state = block.blockState();
            if (!(state.m_60734_() instanceof EntityBlock entityBlock)) {
                continue;
            }

            try {
                BlockEntity blockEntity = entityBlock.m_142194_(block.pos(), state);
                if (blockEntity != null) {
                    blockEntity.m_155250_(state);
                    blockEntity.m_6339_();
                    previewBlockEntities.put(block.pos(), blockEntity);
                }
            } catch (Exception e) {
                SimuPackMod.LOGGER.debug("Failed to create preview block entity for: {}", state.m_60734_(), e);
            }
        }

        return previewBlockEntities;
    }
    
    /**
     * Returns the entry's own vector, so changing it changes the stored bounds; an unknown id
     * gives a new zero vector.
     */
    public Vector3f getBoundsMin(String buildingId) {
        VboCacheEntry entry = vboCache.get(buildingId);
        return entry != null ? entry.boundsMin : new Vector3f();
    }
    
    public Vector3f getBoundsMax(String buildingId) {
        VboCacheEntry entry = vboCache.get(buildingId);
        return entry != null ? entry.boundsMax : new Vector3f();
    }
    
    /**
     * An unknown id is a no-op.
     */
    public void cleanupBuilding(String buildingId) {
        VboCacheEntry entry = vboCache.remove(buildingId);
        if (entry != null) {
            entry.cleanup();
        }
    }
    
    public void cleanupAll() {
        for (VboCacheEntry entry : vboCache.values()) {
            entry.cleanup();
        }
        vboCache.clear();
    }
    
    /**
     * Unlike hasCache, this also reports true for a valid entry whose mesh has nothing to draw.
     */
    public boolean isEmpty(String buildingId) {
        VboCacheEntry entry = vboCache.get(buildingId);
        return entry == null || !entry.isValid || entry.mesh == null || entry.mesh.isEmpty();
    }
    
    public boolean hasCache(String buildingId) {
        VboCacheEntry entry = vboCache.get(buildingId);
        return entry != null && entry.isValid && entry.mesh != null;
    }
}
