// Stand-in for Minecraft's BlockRenderDispatcher (host API, not rebuilt): every block with a model
// is a unit cube, given as one quad a face.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Matrix4f;

public class BlockRenderDispatcher {
    /** Per face (down, up, north, south, west, east): the neighbour's offset, then four corners. */
    private static final int[][] FACES = {
            {0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1},
            {0, 1, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
            {0, 0, -1, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0},
            {0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
            {-1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0},
            {1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1}};

    /** renderBatched: with checkSides, a face against an opaque cube is left out. */
    public void m_234355_(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack poseStack,
                          VertexConsumer consumer, boolean checkSides, RandomSource random) {
        if (state.m_60799_() != RenderShape.MODEL) {
            return;
        }
        for (int[] face : FACES) {
            BlockState neighbour = level.m_8055_(new BlockPos(pos.m_123341_() + face[0], pos.m_123342_() + face[1], pos.m_123343_() + face[2]));
            if (!checkSides || neighbour.m_60799_() != RenderShape.MODEL
                    || ItemBlockRenderTypes.m_109282_(neighbour) != RenderType.m_110451_()) {
                quad(consumer, poseStack.m_85850_().m_252922_(), face);
            }
        }
    }

    /** renderSingleBlock */
    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        if (state.m_60799_() != RenderShape.INVISIBLE) {
            VertexConsumer consumer = buffers.m_6299_(ItemBlockRenderTypes.m_109282_(state));
            for (int[] face : FACES) {
                quad(consumer, poseStack.m_85850_().m_252922_(), face);
            }
        }
    }

    private static void quad(VertexConsumer consumer, Matrix4f pose, int[] face) {
        for (int i = 3; i < 15; i += 3) {
            consumer.m_252986_(pose, face[i], face[i + 1], face[i + 2]).m_85950_(1, 1, 1, 1).m_7421_(0, 0).m_5752_();
        }
    }
}
