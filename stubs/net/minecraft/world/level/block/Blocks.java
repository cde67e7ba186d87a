// Stand-in for Minecraft's Blocks (host API, not rebuilt): the blocks SimuPack names; all blocks
// are registered in BuiltInRegistries.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Blocks {
    /** AIR */
    public static final Block f_50016_ = BuiltInRegistries.f_256975_.get(new ResourceLocation("air"));
    /** STRUCTURE_VOID */
    public static final Block f_50454_ = BuiltInRegistries.f_256975_.get(new ResourceLocation("structure_void"));
}
