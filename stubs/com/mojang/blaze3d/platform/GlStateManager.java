// Stand-in for Mojang's GlStateManager (host API, not rebuilt): passes texture calls to the
// stand-in GL.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;

public class GlStateManager {
    public static void _bindTexture(int texture) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    public static void _deleteTexture(int texture) {
        GL11.glDeleteTextures(texture);
    }
}
