package com.welnedor.simupack.preview.render;

import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/**
 * Off-screen target the preview is rendered into: an RGBA colour texture, which the screen then
 * draws as a quad, and a depth renderbuffer. Made on the render thread; the framebuffer, texture
 * and renderbuffer bound before are bound again afterwards.
 */
public class PreviewFramebuffer {

    private final int width;
    private final int height;
    private int framebufferId;
    private int colorTextureId;
    private int depthRenderbufferId;

    /**
     * @throws IllegalStateException when the driver reports the framebuffer incomplete; whatever
     *                               was made by then is freed first
     */
    public PreviewFramebuffer(int width, int height) {
        this.width = width;
        this.height = height;

        int[] oldFramebuffer = new int[1];
        int[] oldTexture = new int[1];
        int[] oldRenderbuffer = new int[1];
        GL11.glGetIntegerv(GL30.GL_FRAMEBUFFER_BINDING, oldFramebuffer);
        GL11.glGetIntegerv(GL11.GL_TEXTURE_BINDING_2D, oldTexture);
        GL11.glGetIntegerv(GL30.GL_RENDERBUFFER_BINDING, oldRenderbuffer);

        try {
            colorTextureId = GL11.glGenTextures();
            // Bound through GlStateManager so its texture cache stays in step with GL.
            GlStateManager._bindTexture(colorTextureId);
            // Alpha is kept: the preview is cleared to transparent and blended over the screen.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
            // Without mipmaps the default mipmap filter would leave the texture incomplete, and it
            // would sample black.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);

            depthRenderbufferId = GL30.glGenRenderbuffers();
            GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, depthRenderbufferId);
            GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL30.GL_DEPTH24_STENCIL8, width, height);

            framebufferId = GL30.glGenFramebuffers();
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebufferId);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D, colorTextureId, 0);
            GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT,
                GL30.GL_RENDERBUFFER, depthRenderbufferId);

            int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
            if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
                throw new IllegalStateException("Preview framebuffer incomplete, status 0x" + Integer.toHexString(status));
            }

            // The screen may show the texture before the first render; it starts transparent.
            GL11.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        } catch (RuntimeException e) {
            cleanup();
            throw e;
        } finally {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, oldFramebuffer[0]);
            GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, oldRenderbuffer[0]);
            GlStateManager._bindTexture(oldTexture[0]);
        }
    }

    public int getFramebufferId() {
        return framebufferId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * 0 after cleanup, which the screen reads as nothing to draw.
     */
    public int getColorTextureId() {
        return colorTextureId;
    }

    /**
     * Frees the GL objects. Safe to call twice, and after a constructor that failed part-way.
     */
    public void cleanup() {
        if (framebufferId != 0) {
            GL30.glDeleteFramebuffers(framebufferId);
            framebufferId = 0;
        }
        if (depthRenderbufferId != 0) {
            GL30.glDeleteRenderbuffers(depthRenderbufferId);
            depthRenderbufferId = 0;
        }
        if (colorTextureId != 0) {
            // Through GlStateManager, which also forgets the texture in its binding cache, so a
            // later texture given the same name is not taken as already bound.
            GlStateManager._deleteTexture(colorTextureId);
            colorTextureId = 0;
        }
    }
}
