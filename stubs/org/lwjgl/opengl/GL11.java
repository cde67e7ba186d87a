// Stand-in for LWJGL's GL11 (host API, not rebuilt): no GL context; calls do nothing but hand out
// ids, and queries read 0.
package org.lwjgl.opengl;

import java.nio.ByteBuffer;

public class GL11 {
    public static final int GL_DEPTH_BUFFER_BIT = 0x100;
    public static final int GL_COLOR_BUFFER_BIT = 0x4000;
    public static final int GL_CULL_FACE = 0x0B44;
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_VIEWPORT = 0x0BA2;
    public static final int GL_BLEND = 0x0BE2;
    public static final int GL_TEXTURE_2D = 0x0DE1;
    public static final int GL_UNSIGNED_BYTE = 0x1401;
    public static final int GL_RGBA = 0x1908;
    public static final int GL_LINEAR = 0x2601;
    public static final int GL_TEXTURE_MAG_FILTER = 0x2800;
    public static final int GL_TEXTURE_MIN_FILTER = 0x2801;
    public static final int GL_TEXTURE_WRAP_S = 0x2802;
    public static final int GL_TEXTURE_WRAP_T = 0x2803;
    public static final int GL_RGBA8 = 0x8058;
    public static final int GL_TEXTURE_BINDING_2D = 0x8069;

    /**
     * One counter serves textures, framebuffers and renderbuffers, so ids never repeat across
     * kinds; real GL keeps names per object type and needs a current context.
     */
    private static int lastId;

    static synchronized int nextId() {
        return ++lastId;
    }

    public static int glGenTextures() {
        return nextId();
    }

    public static void glDeleteTextures(int texture) {
    }

    public static void glBindTexture(int target, int texture) {
    }

    public static void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                    int format, int type, ByteBuffer pixels) {
    }

    public static void glTexParameteri(int target, int name, int param) {
    }

    /**
     * Leaves params unchanged, whereas GL writes the queried state into it.
     */
    public static void glGetIntegerv(int name, int[] params) {
    }

    public static boolean glIsEnabled(int cap) {
        return false;
    }

    public static void glEnable(int cap) {
    }

    public static void glDisable(int cap) {
    }

    public static void glViewport(int x, int y, int width, int height) {
    }

    public static void glClearColor(float r, float g, float b, float a) {
    }

    public static void glClear(int mask) {
    }
}
