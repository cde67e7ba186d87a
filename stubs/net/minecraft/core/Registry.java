// Stand-in for Minecraft's Registry (host API, not rebuilt): ids and entries both ways, in
// registration order; a defaulted registry answers unknown ids with its default entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final ResourceLocation defaultId;

    public Registry(ResourceLocation defaultId) {
        this.defaultId = defaultId;
    }

    /** getKey: the default id for an entry not registered. */
    public ResourceLocation m_7981_(T entry) {
        return ids.getOrDefault(entry, defaultId);
    }

    /** asLookup */
    public HolderGetter<T> m_255303_() {
        return id -> Optional.ofNullable(byId.get(id));
    }

    /** The host's registration; returns the entry. */
    public <E extends T> E register(ResourceLocation id, E entry) {
        byId.put(id, entry);
        ids.put(entry, id);
        return entry;
    }

    /** The entry of that id, or null. */
    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
