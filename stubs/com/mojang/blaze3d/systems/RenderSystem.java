// Stand-in for Mojang's RenderSystem (host API, not rebuilt): the render thread is the game's main
// thread and render calls queue onto it; shader, matrices and textures are only remembered.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

import java.util.function.Supplier;

public final class RenderSystem {
    private static final PoseStack modelViewStack = new PoseStack();
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static ShaderInstance shader;
    private static final Object[] shaderTextures = new Object[12];

    private RenderSystem() {
    }

    public static boolean isOnRenderThread() {
        return Minecraft.m_91087_().isMainThread();
    }

    public static void recordRenderCall(RenderCall call) {
        Minecraft.m_91087_().execute(call::execute);
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    /**
     * This stub ignores the sorting argument, whereas Mojang's RenderSystem stores it along with
     * the projection matrix.
     */
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
    }

    public static PoseStack getModelViewStack() {
        return modelViewStack;
    }

    /**
     * This stub has an empty body, whereas Mojang's version applies the model-view matrix to the
     * shader state.
     */
    public static void applyModelViewMatrix() {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        shaderTextures[unit] = texture;
    }

    public static void setShaderTexture(int unit, int textureId) {
        shaderTextures[unit] = textureId;
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void depthMask(boolean flag) {
    }
}
