// Stand-in for Forge's ModConfig (host API, not rebuilt): a registered config and its file name.
package net.minecraftforge.fml.config;

public record ModConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
