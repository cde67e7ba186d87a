// Stand-in for Minecraft's ShaderInstance (host API, not rebuilt): a named shader; block shaders
// have a chunk offset uniform.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;

public class ShaderInstance {
    /** CHUNK_OFFSET (nullable) */
    public final Uniform f_173320_;
    private final String name;

    ShaderInstance(String name, boolean chunkOffset) {
        this.name = name;
        this.f_173320_ = chunkOffset ? new Uniform() : null;
    }

    @Override
    public String toString() {
        return name;
    }
}
