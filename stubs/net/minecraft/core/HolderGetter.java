// Stand-in for Minecraft's HolderGetter (host API, not rebuilt): looks a registry entry up by id.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import java.util.Optional;

public interface HolderGetter<T> {
    /** The stand-in's lookup (the real one goes through ResourceKey and Holder.Reference). */
    Optional<T> lookup(ResourceLocation id);
}
