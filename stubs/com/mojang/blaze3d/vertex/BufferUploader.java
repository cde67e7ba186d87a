// Stand-in for Mojang's BufferUploader (host API, not rebuilt): a draw that draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        buffer.m_231200_();
    }
}
