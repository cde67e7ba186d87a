// Stand-in for Mojang's VertexBuffer (host API, not rebuilt): a GPU buffer that only keeps the
// count of vertices uploaded; made on the render thread.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    private int vertexCount;
    private boolean closed;

    public VertexBuffer(Usage usage) {
        if (!RenderSystem.isOnRenderThread()) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    /** bind */
    public void m_85921_() {
    }

    /** unbind */
    public static void m_85931_() {
    }

    /** upload: releases the rendered buffer */
    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        if (closed) {
            throw new IllegalStateException("Buffer is closed");
        }
        vertexCount = buffer.vertexCount;
        buffer.m_231200_();
    }

    /** drawWithShader */
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
    }

    @Override
    public void close() {
        closed = true;
    }

    public enum Usage {
        STATIC, DYNAMIC
    }
}
