/*
 * Computes the box enclosing a list of schematic blocks and, when any side is longer than the
 * per-axis limits given to the constructor, keeps only the blocks inside a window of at most that
 * size centred on the original box. clipToBounds is the entry point: it sets the bound fields, the
 * center and the clipped flag, which the getters then report, so they describe the last non-empty
 * call. An empty list returns a new empty list and changes no state, so before any non-empty call
 * the bounds still hold the sentinel values set in the constructor.
 */
package com.welnedor.simupack.preview;

import com.welnedor.simupack.preview.nbt.SchematicNBTLoader;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.joml.Vector3f;

/**
 * 边界检查工具类，处理大型模型的裁剪和边界
 */
public class BoundsChecker {
    /**
     * Largest number of blocks allowed along each axis, counted inclusively.
     */
    private final int maxX, maxY, maxZ;
    private int minBoundX, minBoundY, minBoundZ;
    private int maxBoundX, maxBoundY, maxBoundZ;
    /**
     * Midpoint of the current bounds, set only by calculateCenter at the end of a non-empty
     * clipToBounds.
     */
    private float centerX, centerY, centerZ;
    // Whether the last non-empty list had to be cut, as the bounds then hold the clip window.
    private boolean clipped;
    
    public BoundsChecker(int maxX, int maxY, int maxZ) {
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
        
        // 初始化边界
        this.minBoundX = Integer.MAX_VALUE;
        this.minBoundY = Integer.MAX_VALUE;
        this.minBoundZ = Integer.MAX_VALUE;
        this.maxBoundX = Integer.MIN_VALUE;
        this.maxBoundY = Integer.MIN_VALUE;
        this.maxBoundZ = Integer.MIN_VALUE;
    }
    
    /**
     * 裁剪方块列表到边界内
     */
    public List<SchematicNBTLoader.SchematicBlock> clipToBounds(List<SchematicNBTLoader.SchematicBlock> blocks) {
        if (blocks.isEmpty()) {
            return new ArrayList<>();
        }
        
        // 计算原始边界
        calculateBounds(blocks);
        
        // Sizes count blocks inclusively: a minimum of 0 and a maximum of 9 give 10.
        int sizeX = maxBoundX - minBoundX + 1;
        int sizeY = maxBoundY - minBoundY + 1;
        int sizeZ = maxBoundZ - minBoundZ + 1;
        
        // Set before the early return, so a list that fits clears a flag left by an earlier cut.
        clipped = sizeX > maxX || sizeY > maxY || sizeZ > maxZ;
        // 如果在边界内，直接返回
        if (sizeX <= maxX && sizeY <= maxY && sizeZ <= maxZ) {
            calculateCenter();
            return new ArrayList<>(blocks);
        }
        
        // 需要裁剪
        int offsetX = Math.max(0, (sizeX - maxX) / 2);
        int offsetY = Math.max(0, (sizeY - maxY) / 2);
        int offsetZ = Math.max(0, (sizeZ - maxZ) / 2);
        
        int clipMinX = minBoundX + offsetX;
        // The min keeps the window inside the box on an axis that fits: with sizeY 40 the top
        // stays at maxBoundY instead of minBoundY+99.
        int clipMaxX = Math.min(maxBoundX, minBoundX + offsetX + maxX - 1);
        int clipMinY = minBoundY + offsetY;
        int clipMaxY = Math.min(maxBoundY, minBoundY + offsetY + maxY - 1);
        int clipMinZ = minBoundZ + offsetZ;
        int clipMaxZ = Math.min(maxBoundZ, minBoundZ + offsetZ + maxZ - 1);
        
        // 过滤裁剪范围内的方块
        List<SchematicNBTLoader.SchematicBlock> clippedBlocks = new ArrayList<>();
        for (SchematicNBTLoader.SchematicBlock block : blocks) {
            BlockPos pos = block.pos();
            // A block is kept only if all three coordinates lie inside the window, edges included.
            if (pos.m_123341_() >= clipMinX && pos.m_123341_() <= clipMaxX &&
                pos.m_123342_() >= clipMinY && pos.m_123342_() <= clipMaxY &&
                pos.m_123343_() >= clipMinZ && pos.m_123343_() <= clipMaxZ) {
                clippedBlocks.add(block);
            }
        }
        
        // 更新边界
        minBoundX = clipMinX;
        maxBoundX = clipMaxX;
        minBoundY = clipMinY;
        maxBoundY = clipMaxY;
        minBoundZ = clipMinZ;
        maxBoundZ = clipMaxZ;
        
        calculateCenter();
        return clippedBlocks;
    }
    
    /**
     * 计算边界
     */
    private void calculateBounds(List<SchematicNBTLoader.SchematicBlock> blocks) {
        // Reset to sentinels so only this list is measured; the first block replaces each of them.
        minBoundX = Integer.MAX_VALUE;
        minBoundY = Integer.MAX_VALUE;
        minBoundZ = Integer.MAX_VALUE;
        maxBoundX = Integer.MIN_VALUE;
        maxBoundY = Integer.MIN_VALUE;
        maxBoundZ = Integer.MIN_VALUE;
        
        for (SchematicNBTLoader.SchematicBlock block : blocks) {
            BlockPos pos = block.pos();
            minBoundX = Math.min(minBoundX, pos.m_123341_());
            minBoundY = Math.min(minBoundY, pos.m_123342_());
            minBoundZ = Math.min(minBoundZ, pos.m_123343_());
            maxBoundX = Math.max(maxBoundX, pos.m_123341_());
            maxBoundY = Math.max(maxBoundY, pos.m_123342_());
            maxBoundZ = Math.max(maxBoundZ, pos.m_123343_());
        }
    }
    
    /**
     * 计算中心点
     */
    private void calculateCenter() {
        // Float division keeps the half block: coordinates 0 to 9 give a center of 4.5.
        centerX = (minBoundX + maxBoundX) / 2.0f;
        centerY = (minBoundY + maxBoundY) / 2.0f;
        centerZ = (minBoundZ + maxBoundZ) / 2.0f;
    }
    
    /**
     * 获取模型尺寸
     */
    public float getSizeX() { return maxBoundX - minBoundX + 1; }
    public float getSizeY() { return maxBoundY - minBoundY + 1; }
    public float getSizeZ() { return maxBoundZ - minBoundZ + 1; }
    
    /**
     * 获取边界
     */
    public Vector3f getMinBounds() { return new Vector3f(minBoundX, minBoundY, minBoundZ); }
    public Vector3f getMaxBounds() { return new Vector3f(maxBoundX, maxBoundY, maxBoundZ); }
    
    /**
     * 获取中心点
     */
    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
    public float getCenterZ() { return centerZ; }
    
    /**
     * 检查是否被裁剪
     */
    public boolean isClipped() {
        return clipped;
    }
}
