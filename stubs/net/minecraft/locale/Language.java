// Stand-in for Minecraft's Language (host API, not rebuilt): the English text of every loaded
// mod's assets/<modid>/lang/en_us.json on the class path; an unknown key reads as itself.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import net.minecraftforge.fml.ModList;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
        try {
            // Reads only en_us files on the class path, once; the game's language follows the
            // chosen locale and resource packs and is reloaded with them.
            for (String modId : ModList.get().getModIds()) {
                Enumeration<URL> files = Language.class.getClassLoader().getResources("assets/" + modId + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        entries.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() {}.getType()));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
    }

    /** getInstance */
    public static synchronized Language m_128107_() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    /** getOrDefault */
    public String m_6834_(String key) {
        return entries.getOrDefault(key, key);
    }

    /** has */
    public boolean m_6722_(String key) {
        return entries.containsKey(key);
    }
}
