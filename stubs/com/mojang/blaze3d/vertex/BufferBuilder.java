// Stand-in for Mojang's BufferBuilder (host API, not rebuilt): counts the vertices of a batch;
// nothing is drawn.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private int vertexCount;

    /**
     * The capacity is ignored here, whereas Mojang's builder allocates a buffer of that size.
     */
    public BufferBuilder(int capacity) {
    }

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        building = true;
        vertexCount = 0;
    }

    /** end */
    public RenderedBuffer m_231175_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        return new RenderedBuffer(vertexCount);
    }

    /** endOrDiscardIfEmpty: null for a batch without vertices. */
    public RenderedBuffer m_231168_() {
        RenderedBuffer buffer = m_231175_();
        return buffer.vertexCount == 0 ? null : buffer;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        return this;
    }

    @Override
    public VertexConsumer m_85950_(float r, float g, float b, float a) {
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public void m_5752_() {
        vertexCount++;
    }

    public static class RenderedBuffer {
        final int vertexCount;

        RenderedBuffer(int vertexCount) {
            this.vertexCount = vertexCount;
        }

        /** release */
        public void m_231200_() {
        }
    }
}
