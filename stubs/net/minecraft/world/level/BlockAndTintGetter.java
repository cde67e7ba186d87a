// Stand-in for Minecraft's BlockAndTintGetter (host API, not rebuilt): what the block renderer
// reads around a block: states, shade, tint and light.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;

public interface BlockAndTintGetter {
    /** getBlockState */
    BlockState m_8055_(BlockPos pos);

    /** getShade */
    float m_7717_(Direction direction, boolean shade);

    /** getLightEngine */
    LevelLightEngine m_5518_();

    /** getBlockTint */
    int m_6171_(BlockPos pos, ColorResolver colorResolver);

    /** getBrightness */
    default int m_45517_(LightLayer lightLayer, BlockPos pos) {
        return 15;
    }

    /** getRawBrightness */
    default int m_45524_(BlockPos pos, int amount) {
        return 15;
    }

    /** canSeeSky */
    default boolean m_45527_(BlockPos pos) {
        return true;
    }
}
