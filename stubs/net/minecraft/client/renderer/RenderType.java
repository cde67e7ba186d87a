// Stand-in for Minecraft's RenderType (host API, not rebuilt): a block layer; setting it up binds
// its shader.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

public class RenderType {
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped");
    private static final RenderType TRANSLUCENT = new RenderType("translucent");
    private static final RenderType TRIPWIRE = new RenderType("tripwire");
    private final String name;
    private final ShaderInstance shader;

    private RenderType(String name) {
        this.name = name;
        this.shader = new ShaderInstance("rendertype_" + name, true);
    }

    /** solid */
    public static RenderType m_110451_() {
        return SOLID;
    }

    /** cutoutMipped */
    public static RenderType m_110457_() {
        return CUTOUT_MIPPED;
    }

    /** translucent */
    public static RenderType m_110466_() {
        return TRANSLUCENT;
    }

    /** tripwire */
    public static RenderType m_110503_() {
        return TRIPWIRE;
    }

    /** setupRenderState */
    public void m_110185_() {
        // Binds only the shader; Minecraft's setup also applies texture, transparency and depth
        // state, which its clear, empty here, undoes.
        RenderSystem.setShader(() -> shader);
    }

    /** clearRenderState */
    public void m_110188_() {
    }

    @Override
    public String toString() {
        return name;
    }
}
