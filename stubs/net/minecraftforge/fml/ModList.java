// Stand-in for Forge's ModList (host API, not rebuilt): the mods the stand-in game loaded.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Called by the stand-in loader. */
    public void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public java.util.Set<String> getModIds() {
        return mods.keySet();
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }
}
