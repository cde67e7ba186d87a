// Stand-in for Minecraft's MultiBufferSource (host API, not rebuilt): buffers by render type,
// here one shared batch.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder = new BufferBuilder(256);
        private boolean started;

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            if (!started) {
                builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85811_);
                started = true;
            }
            return builder;
        }

        /** endBatch: draws what was batched */
        public void m_109911_() {
            if (started) {
                started = false;
                BufferUploader.m_231202_(builder.m_231175_());
            }
        }
    }
}
