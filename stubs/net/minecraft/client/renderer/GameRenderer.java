// Stand-in for Minecraft's GameRenderer (host API, not rebuilt): only the shaders SimuPack asks
// for.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color", false);
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex", false);

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    /** getPositionTexShader */
    public static ShaderInstance m_172817_() {
        return POSITION_TEX;
    }
}
