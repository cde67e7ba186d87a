// Stand-in for Mojang's NativeImage (host API, not rebuilt): the pixels live in a BufferedImage
// instead of native memory.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** setPixelRGBA: the value is in ABGR order, as in the game. */
    public void m_84988_(int x, int y, int abgr) {
        image.setRGB(x, y, (abgr & 0xFF00FF00) | (abgr >> 16 & 0xFF) | (abgr & 0xFF) << 16);
    }

    @Override
    public void close() {
    }
}
