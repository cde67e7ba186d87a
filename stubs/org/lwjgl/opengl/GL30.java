// Stand-in for LWJGL's GL30 (host API, not rebuilt): framebuffers and renderbuffers that are only
// ids; every framebuffer is complete.
package org.lwjgl.opengl;

public class GL30 extends GL12 {
    public static final int GL_DEPTH24_STENCIL8 = 0x88F0;
    public static final int GL_DEPTH_STENCIL_ATTACHMENT = 0x821A;
    public static final int GL_FRAMEBUFFER_BINDING = 0x8CA6;
    public static final int GL_RENDERBUFFER_BINDING = 0x8CA7;
    public static final int GL_FRAMEBUFFER_COMPLETE = 0x8CD5;
    public static final int GL_COLOR_ATTACHMENT0 = 0x8CE0;
    public static final int GL_FRAMEBUFFER = 0x8D40;
    public static final int GL_RENDERBUFFER = 0x8D41;

    public static int glGenFramebuffers() {
        return nextId();
    }

    public static int glGenRenderbuffers() {
        return nextId();
    }

    public static void glBindFramebuffer(int target, int framebuffer) {
    }

    public static void glBindRenderbuffer(int target, int renderbuffer) {
    }

    public static void glRenderbufferStorage(int target, int internalFormat, int width, int height) {
    }

    public static void glFramebufferTexture2D(int target, int attachment, int texTarget, int texture, int level) {
    }

    public static void glFramebufferRenderbuffer(int target, int attachment, int renderbufferTarget, int renderbuffer) {
    }

    /**
     * Always reports complete, whatever is bound or attached, whereas real GL checks the
     * attachments.
     */
    public static int glCheckFramebufferStatus(int target) {
        return GL_FRAMEBUFFER_COMPLETE;
    }

    public static void glDeleteFramebuffers(int framebuffer) {
    }

    public static void glDeleteRenderbuffers(int renderbuffer) {
    }
}
