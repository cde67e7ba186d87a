// Stand-in for Mojang's RenderCall (host API, not rebuilt): work queued for the render thread.
package com.mojang.blaze3d.pipeline;

@FunctionalInterface
public interface RenderCall {
    void execute();
}
