/*
 * Client-side singleton that reads a building's block list from an NBT file on a background
 * thread, then on the main thread fills a preview world and a vertex buffer cache with it, fits an
 * orbit camera to the result and marks the preview ready. renderPreview draws the current preview
 * into an offscreen framebuffer, whose color texture callers fetch with getPreviewTexture. init
 * must run before any preview is requested or drawn, as it creates every component. loadState and
 * currentPreviewId are written both by requests and by main-thread callbacks from the load task;
 * each callback checks that its id is still the current one, so results of superseded requests are
 * dropped. Up to five loaded block lists are cached so a repeat request skips the file read.
 */
package com.welnedor.simupack.preview;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.data.VanillaBuildingInfo;
import com.welnedor.simupack.manager.PackManager;
import com.welnedor.simupack.preview.nbt.SchematicNBTLoader;
import com.welnedor.simupack.preview.render.InstanceRenderer;
import com.welnedor.simupack.preview.render.PreviewFramebuffer;
import com.welnedor.simupack.preview.render.VboCache;
import com.welnedor.simupack.preview.ui.OrbitCamera;
import com.welnedor.simupack.preview.util.MatrixUtils;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * 预览管理器，统一管理预览加载、渲染和清理
 * 单例模式
 */
@OnlyIn(Dist.CLIENT)
public class PreviewManager {
    
    // 单例实例
    private static PreviewManager instance;
    
    // 预览加载状态
    public enum PreviewLoadState {
        IDLE,       // 空闲
        LOADING,    // 加载中
        READY,      // 准备就绪
        ERROR       // 错误
    }
    
    // 核心组件
    private PreviewWorld previewWorld;
    private VboCache vboCache;
    private PreviewFramebuffer framebuffer;
    private OrbitCamera camera;
    private BoundsChecker boundsChecker;
    private InstanceRenderer instanceRenderer;
    
    // 状态
    private PreviewLoadState loadState = PreviewLoadState.IDLE;
    /**
     * Id of the most recently requested preview; deferred work compares its own id against this
     * before changing anything.
     */
    private String currentPreviewId = null;
    /**
     * The background load, cancelled when an uncached request starts or on cleanup; discarding a
     * superseded result relies on the id check in its callback.
     */
    private CompletableFuture<Void> currentLoadTask = null;
    
    // 缓存
    // Kept in insertion order, so the first key is the oldest. Only the main thread uses it.
    private final Map<String, PreviewCacheEntry> previewCache = new LinkedHashMap<>();
    /**
     * Holding a sixth entry evicts the first one inserted.
     */
    private static final int MAX_CACHE_SIZE = 5;
    
    // 统计
    private float fps = 60.0f;
    /**
     * fps keeps its starting value of 60 until the first full second of frames has been counted.
     */
    private int frameCount = 0;
    private long lastFpsUpdate = System.currentTimeMillis();
    
    // 缓存条目
    private static class PreviewCacheEntry {
        /**
         * Only the block list is kept, so a cache hit still rebuilds the world and vertex buffers
         * from it.
         */
        final List<SchematicNBTLoader.SchematicBlock> blocks;
        
        PreviewCacheEntry(List<SchematicNBTLoader.SchematicBlock> blocks) {
            this.blocks = blocks;
        }
    }
    
    private PreviewManager() {}
    
    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static PreviewManager getInstance() {
        if (instance == null) {
            instance = new PreviewManager();
        }
        return instance;
    }
    
    /**
     * 初始化预览组件
     */
    public void init() {
        // If a constructor throws partway, the later fields stay null; cleanup checks each for
        // null before releasing it.
        try {
            previewWorld = new PreviewWorld();
            // Clips models to at most 100 blocks per axis and renders into a 512 by 512 target.
            boundsChecker = new BoundsChecker(100, 100, 100);
            vboCache = new VboCache(boundsChecker, previewWorld);
            framebuffer = new PreviewFramebuffer(512, 512);
            camera = new OrbitCamera();
            instanceRenderer = new InstanceRenderer();
            instanceRenderer.init();
            
            SimuPackMod.LOGGER.info("PreviewManager initialized");
        } catch (Exception e) {
            SimuPackMod.LOGGER.error("Failed to initialize PreviewManager", e);
            cleanup();
        }
    }
    
    /**
     * 预览原版建筑
     */
    public void previewVanillaBuilding(VanillaBuildingInfo building) {
        // The id is both the cache key and the tag that callbacks compare with currentPreviewId.
        String previewId = "vanilla:" + building.getFullId();
        
        // The supplier runs inside the background task, so the file lookup happens off the main
        // thread.
        previewBuilding(previewId, () -> {
            // 通过 PackManager 获取 NBT 文件路径
            PackManager packManager = PackManager.getInstance();
            Path nbtPath = packManager.getBuildingNbtPath(building.getCategory(), building.getBuildingId());
            
            // Returning null makes the load task fail with "NBT file not found" and set the ERROR
            // state.
            if (nbtPath != null && Files.exists(nbtPath)) {
                return nbtPath;
            }
            return null;
        });
    }
    
    /**
     * 通用预览方法
     */
    private void previewBuilding(String previewId, Supplier<Path> pathSupplier) {
        // 检查缓存
        if (previewCache.containsKey(previewId)) {
            // A cache hit sets the current id, so a load still running for another id will find
            // its id stale and drop its result; READY is set at once even when the rebuild is
            // deferred to the render thread.
            PreviewCacheEntry cached = previewCache.get(previewId);
            currentPreviewId = previewId;
            loadCachedPreview(previewId, cached);
            loadState = PreviewLoadState.READY;
            return;
        }
        
        // 取消之前的加载任务
        if (currentLoadTask != null && !currentLoadTask.isDone()) {
            currentLoadTask.cancel(true);
        }
        
        // 开始加载
        loadState = PreviewLoadState.LOADING;
        currentPreviewId = previewId;
        
        // Runs in CompletableFuture's default executor; only reading and parsing the file happen
        // there.
        currentLoadTask = CompletableFuture.runAsync(() -> {
            try {
                // 获取路径
                Path nbtPath = pathSupplier.get();
                if (nbtPath == null) {
                    throw new Exception("NBT file not found");
                }
                
                // 加载 NBT
                List<SchematicNBTLoader.SchematicBlock> blocks = 
                        SchematicNBTLoader.loadSchematicBlocks(nbtPath);
                
                // An empty list counts as a failure, so nothing empty is cached.
                if (blocks.isEmpty()) {
                    throw new Exception("No blocks loaded from NBT file");
                }
                
                // 在主线程中构建 VBO
                Minecraft.m_91087_().execute(() -> {
                    // If another preview was requested while this one loaded, the result is
                    // neither shown nor cached.
                    if (!previewId.equals(currentPreviewId)) {
                        return; // 已过期
                    }
                    
                    // 构建预览世界
                    previewWorld.clear();
                    for (SchematicNBTLoader.SchematicBlock block : blocks) {
                        previewWorld.setBlock(block.pos(), block.blockState());
                    }
                    
                    // 构建 VBO
                    vboCache.buildVboForBuilding(previewId, blocks);
                    
                    // 调整相机
                    if (!vboCache.isEmpty(previewId)) {
                        camera.fitToBounds(
                            vboCache.getBoundsMin(previewId),
                            vboCache.getBoundsMax(previewId)
                        );
                        loadState = PreviewLoadState.READY;
                        
                        // 缓存结果
                        PreviewCacheEntry entry = new PreviewCacheEntry(blocks);
                        addToCache(previewId, entry);
                    } else {
                        loadState = PreviewLoadState.ERROR;
                    }
                });
                
            } catch (Exception e) {
                SimuPackMod.LOGGER.error("Failed to preview building: " + previewId, e);
                // The error state is set only if this load is still the current one, so a failed
                // stale load can't override a newer preview.
                Minecraft.m_91087_().execute(() -> {
                    if (previewId.equals(currentPreviewId)) {
                        loadState = PreviewLoadState.ERROR;
                    }
                });
            }
        });
    }
    
    /**
     * 加载缓存的预览
     */
    private void loadCachedPreview(String previewId, PreviewCacheEntry cached) {
        // Buffer building needs the render thread; from elsewhere the call is queued there with
        // the same arguments.
        if (!RenderSystem.isOnRenderThread()) {
            RenderSystem.recordRenderCall(() -> loadCachedPreview(previewId, cached));
            return;
        }
        
        // The id is taken with its blocks. If another preview was requested since this call was
        // queued, it is dropped, as a load's result is.
        if (!previewId.equals(currentPreviewId)) {
            return;
        }
        
        // 构建预览世界
        previewWorld.clear();
        for (SchematicNBTLoader.SchematicBlock block : cached.blocks) {
            previewWorld.setBlock(block.pos(), block.blockState());
        }
        
        vboCache.buildVboForBuilding(previewId, cached.blocks);
        
        // 调整相机
        camera.fitToBounds(
            vboCache.getBoundsMin(previewId),
            vboCache.getBoundsMax(previewId)
        );
    }
    
    /**
     * 渲染预览
     */
    public void renderPreview(float partialTicks) {
        // Nothing is drawn unless the current preview is READY and the cache holds its buffers.
        if (loadState != PreviewLoadState.READY || !vboCache.hasCache(currentPreviewId)) {
            return;
        }
        
        if (!RenderSystem.isOnRenderThread()) {
            RenderSystem.recordRenderCall(() -> renderPreview(partialTicks));
            return;
        }
        
        try {
            // 保存当前状态
            int[] oldFBO = new int[1];
            int[] oldViewport = new int[4];
            // The bound framebuffer and viewport are saved so the caller's target is rebound after
            // drawing offscreen.
            GL30.glGetIntegerv(GL30.GL_FRAMEBUFFER_BINDING, oldFBO);
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, oldViewport);
            
            // 绑定离屏 FBO
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer.getFramebufferId());
            GL11.glViewport(0, 0, framebuffer.getWidth(), framebuffer.getHeight());
            
            // 清除颜色和深度缓冲
            GL11.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
            
            // 渲染场景
            renderScene(partialTicks);
            
            // 恢复状态
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, oldFBO[0]);
            GL11.glViewport(oldViewport[0], oldViewport[1], oldViewport[2], oldViewport[3]);
            
            // 更新 FPS
            updateFps();
            
        } catch (Exception e) {
            SimuPackMod.LOGGER.error("Error rendering preview", e);
        }
    }
    
    /**
     * 渲染场景
     */
    private void renderScene(float partialTicks) {
        // 保存当前渲染状态
        boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean cullFace = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        
        // 保存矩阵状态
        int[] oldViewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, oldViewport);
        // Copied because setProjectionMatrix replaces the current projection, which is restored
        // below.
        Matrix4f oldProjectionMatrix = new Matrix4f(RenderSystem.getProjectionMatrix());
        
        // 设置渲染状态
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_CULL_FACE);
        
        // 设置投影矩阵
        Matrix4f projectionMatrix = createProjectionMatrix();
        RenderSystem.setProjectionMatrix(projectionMatrix, VertexSorting.f_276450_);
        
        // 渲染建筑
        Matrix4f viewMatrix = camera.getViewMatrix(partialTicks);
        
        // 设置 ModelView 矩阵
        RenderSystem.getModelViewStack().m_85836_();
        RenderSystem.getModelViewStack().m_85850_().m_252922_().set(viewMatrix);
        RenderSystem.applyModelViewMatrix();
        
        // 渲染 VBO
        vboCache.render(currentPreviewId, viewMatrix, projectionMatrix);
        
        // 恢复矩阵
        RenderSystem.getModelViewStack().m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(oldProjectionMatrix, VertexSorting.f_276450_);
        
        // 恢复渲染状态
        if (!cullFace) {
            GL11.glDisable(GL11.GL_CULL_FACE);
        }
        if (!depthTest) {
            GL11.glDisable(GL11.GL_DEPTH_TEST);
        }
        if (blend) {
            GL11.glEnable(GL11.GL_BLEND);
        } else {
            GL11.glDisable(GL11.GL_BLEND);
        }
        
        // 恢复视口
        GL11.glViewport(oldViewport[0], oldViewport[1], oldViewport[2], oldViewport[3]);
    }
    
    /**
     * 创建投影矩阵
     */
    private Matrix4f createProjectionMatrix() {
        // With the 512 by 512 target the aspect ratio is 1; the frustum covers 60 degrees
        // vertically from 0.1 to 1000 blocks.
        float aspectRatio = (float) framebuffer.getWidth() / framebuffer.getHeight();
        return MatrixUtils.createPerspectiveMatrix(60.0f, aspectRatio, 0.1f, 1000.0f);
    }
    
    /**
     * 更新 FPS
     */
    private void updateFps() {
        frameCount++;
        long currentTime = System.currentTimeMillis();
        
        // fps is frames divided by the elapsed window: 90 frames over 1500 ms gives 60.
        if (currentTime - lastFpsUpdate >= 1000) {
            fps = frameCount * 1000.0f / (currentTime - lastFpsUpdate);
            frameCount = 0;
            lastFpsUpdate = currentTime;
        }
    }
    
    /**
     * 清理资源
     */
    public void cleanup() {
        // Releases the components and resets the cache, id and state; init has to run again before
        // previews can be used.
        if (currentLoadTask != null) {
            currentLoadTask.cancel(true);
        }
        
        if (instanceRenderer != null) {
            instanceRenderer.cleanup();
        }
        
        if (vboCache != null) {
            vboCache.cleanupAll();
        }
        
        if (framebuffer != null) {
            framebuffer.cleanup();
        }
        
        if (previewWorld != null) {
            previewWorld.dispose();
        }
        
        previewCache.clear();
        currentPreviewId = null;
        loadState = PreviewLoadState.IDLE;
        
        SimuPackMod.LOGGER.info("PreviewManager cleaned up");
    }
    
    /**
     * 清理当前预览
     */
    public void cleanupCurrentPreview() {
        // Only this preview's buffers and the world are released; its cache entry stays, so a
        // later request rebuilds from it without reading the file.
        if (vboCache != null && currentPreviewId != null) {
            vboCache.cleanupBuilding(currentPreviewId);
        }
        
        if (previewWorld != null) {
            previewWorld.clear();
        }
        
        currentPreviewId = null;
        loadState = PreviewLoadState.IDLE;
    }
    
    /**
     * 清理渲染状态
     */
    public void cleanupRenderingStates() {
        // Queued onto the render thread when called elsewhere, as the GL calls below need it.
        if (!RenderSystem.isOnRenderThread()) {
            RenderSystem.recordRenderCall(this::cleanupRenderingStates);
            return;
        }
        
        try {
            // 恢复可能被修改的状态
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glEnable(GL11.GL_BLEND);
            
            // 恢复矩阵堆栈
            RenderSystem.getModelViewStack().m_166856_();
            RenderSystem.applyModelViewMatrix();
            
            // 恢复着色器状态
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.defaultBlendFunc();
            
            SimuPackMod.LOGGER.debug("Preview rendering states cleaned up");
        } catch (Exception e) {
            SimuPackMod.LOGGER.error("Error cleaning up rendering states", e);
        }
    }
    
    /**
     * 添加到缓存
     */
    private void addToCache(String id, PreviewCacheEntry entry) {
        // Putting an existing key keeps its place in a LinkedHashMap, and cache hits don't
        // reorder, so the entry evicted is the oldest inserted, not the least recently used.
        previewCache.put(id, entry);
        
        // 限制缓存大小
        if (previewCache.size() > MAX_CACHE_SIZE) {
            String oldestKey = previewCache.keySet().iterator().next();
            previewCache.remove(oldestKey);
        }
    }
    
    /**
     * 获取加载状态
     */
    public PreviewLoadState getLoadState() {
        return loadState;
    }
    
    /**
     * 获取相机
     */
    public OrbitCamera getCamera() {
        return camera;
    }
    
    /**
     * 获取 Framebuffer
     */
    public PreviewFramebuffer getFramebuffer() {
        return framebuffer;
    }
    
    /**
     * 获取 FPS
     */
    public float getFps() {
        return fps;
    }
    
    /**
     * 获取当前预览ID
     */
    public String getCurrentPreviewId() {
        return currentPreviewId;
    }
    
    /**
     * 获取预览纹理
     */
    public int getPreviewTexture() {
        // Returns 0 when no framebuffer exists, the OpenGL id that names no texture.
        if (framebuffer != null) {
            return framebuffer.getColorTextureId();
        }
        return 0;
    }
}
