// Stand-in for Minecraft's ItemBlockRenderTypes (host API, not rebuilt): the layer each block is
// drawn in; solid unless listed.
package net.minecraft.client.renderer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Map;

public class ItemBlockRenderTypes {
    private static final Map<String, RenderType> TYPE_BY_BLOCK = Map.of(
            "minecraft:glass", RenderType.m_110457_(),
            "minecraft:oak_leaves", RenderType.m_110457_(),
            "minecraft:torch", RenderType.m_110457_(),
            "minecraft:oak_door", RenderType.m_110457_(),
            "minecraft:ice", RenderType.m_110466_());

    /** getChunkRenderType */
    public static RenderType m_109282_(BlockState state) {
        String id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
        return TYPE_BY_BLOCK.getOrDefault(id, RenderType.m_110451_());
    }
}
