// Stand-in for Forge's IConfigSpec (host API, not rebuilt): a spec the loader can fill from a file.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Reads the file (written with defaults when missing or incomplete) and binds the values to it. */
    void load(Path file);
}
