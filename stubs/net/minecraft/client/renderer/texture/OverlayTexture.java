// Stand-in for Minecraft's OverlayTexture (host API, not rebuilt): only the constant SimuPack
// uses.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** NO_OVERLAY */
    public static final int f_118083_ = 655360;
}
