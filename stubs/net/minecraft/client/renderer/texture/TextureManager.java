// Stand-in for Minecraft's TextureManager (host API, not rebuilt): hands out an id for each
// dynamic texture registered.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TextureManager {
    private final Map<String, Integer> prefixCounts = new HashMap<>();
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    /** register(prefix, texture): the id is minecraft:dynamic/<prefix>_<n>. */
    public ResourceLocation m_118490_(String prefix, DynamicTexture texture) {
        int count = prefixCounts.merge(prefix, 1, Integer::sum);
        String path = String.format(Locale.ROOT, "dynamic/%s_%d", prefix, count);
        // The game's ResourceLocation refuses other characters in a path.
        if (!path.matches("[a-z0-9/._-]*")) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: minecraft:" + path);
        }
        ResourceLocation id = new ResourceLocation("minecraft", path);
        textures.put(id, texture);
        return id;
    }

    /** register(location, texture): the texture takes the place of the one held there. */
    public void m_118495_(ResourceLocation id, DynamicTexture texture) {
        textures.put(id, texture);
    }
}
