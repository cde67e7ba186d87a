/*
 * Runs a client-side region picker for a WorkspaceBuilding. startSelection creates the single live
 * instance, which registers itself on the Forge event bus and saves, then overrides, four player
 * values along with the player's position and rotation. While the active flag is set, its handlers
 * hide some HUD overlays, block every screen except BuildingInfoScreen, draw translucent boxes at
 * the aimed block and at both corners, and take corner picks from mouse buttons. Key code 257,
 * pressed with both corners set, runs finishSelection. That checks the size against config limits
 * and stores size, corners and detected mod dependencies on the building, then stopSelection
 * restores the player and shows the parent screen again.
 */
package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.config.SimuPackConfig;
import com.welnedor.simupack.data.WorkspaceBuilding;
import com.welnedor.simupack.data.WorkspacePack;
import com.welnedor.simupack.manager.WorkspaceManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
public class BuildingSelectorScreen {

    /**
     * The single live selector. startSelection replaces it and stopSelection resets it to null.
     */
    private static BuildingSelectorScreen instance = null;

    /**
     * The screen stopSelection passes to the same call that start passes null to, so it is what
     * shows again once selection ends.
     */
    private Screen parent;
    /**
     * The pack the building belongs to; only saveStructure reads it.
     */
    private WorkspacePack pack;
    /**
     * Changed in place: finishSelection and detectModDependencies write size, corners and
     * dependencies into this object.
     */
    private WorkspaceBuilding building;

    /**
     * First corner, set by a button 0 press and null until then. Corners are inclusive block
     * positions in either order, because every consumer takes the min and max per axis.
     */
    private BlockPos pos1 = null;
    /**
     * Second corner, set by a button 1 press; the selection can be confirmed only once both
     * corners are non-null.
     */
    private BlockPos pos2 = null;

    /**
     * Read from the player on entry and handed back to the player on exit, so the values written
     * back are the ones from when selection began.
     */
    private double cameraX, cameraY, cameraZ;
    private float cameraYaw, cameraPitch;
    /**
     * Player values saved before enterFreeCameraMode sets each of them to true, and written back
     * by exitFreeCameraMode.
     */
    private boolean wasNoPhysics, wasInvisible, wasFlying, wasMayFly;

    /**
     * Checked first by every handler and by stopSelection, so a second stopSelection call does
     * nothing.
     */
    private boolean active = false;

    /**
     * Private, so instances come only from startSelection.
     */
    private BuildingSelectorScreen() {
    }

    /**
     * An older selection that is still active is stopped first, so it restores the player before
     * the new instance saves player values. Otherwise the new snapshot would record the overridden
     * true values, and exiting would write those back.
     */
    public static void startSelection(Screen parent, WorkspacePack pack, WorkspaceBuilding building) {
        if (instance != null && instance.active) {
            instance.stopSelection();
        }

        instance = new BuildingSelectorScreen();
        instance.parent = parent;
        instance.pack = pack;
        instance.building = building;
        instance.start();
    }

    /**
     * active is set before registering, so handlers act from the first event they receive. If
     * there is no player, enterFreeCameraMode returns early and the saved fields keep their
     * defaults of false and zero.
     */
    private void start() {
        active = true;
        Minecraft.m_91087_().m_91152_(null);
        MinecraftForge.EVENT_BUS.register(this);
        enterFreeCameraMode();
    }

    /**
     * Cancels the Pre event for any overlay whose id contains one of eight substrings. Matching is
     * by substring anywhere in the full id, so an id such as "chair_overlay" would also match
     * "air".
     */
    @SubscribeEvent
    public void onRenderOverlay(RenderGuiOverlayEvent.Pre event) {
        if (!active) return;

        String overlayId = event.getOverlay().id().toString();

        if (overlayId.contains("hotbar") ||
                overlayId.contains("armor") ||
                overlayId.contains("health") ||
                overlayId.contains("food") ||
                overlayId.contains("air") ||
                overlayId.contains("experience") ||
                overlayId.contains("item_name") ||
                overlayId.contains("crosshair")) {
            event.setCanceled(true);
        }
    }

    /**
     * A null new screen is not an instance of BuildingInfoScreen, so closing requests are
     * cancelled as well while the selector is active.
     */
    @SubscribeEvent
    public void onScreenOpen(ScreenEvent.Opening event) {
        if (!active) return;

        // Allow our custom BuildingInfoScreen to open
        if (event.getNewScreen() instanceof BuildingInfoScreen) {
            return;
        }

        // Prevent other screens from opening
        event.setCanceled(true);
    }

    /**
     * active is cleared first, so onScreenOpen already returns early and cannot cancel the parent
     * screen shown below. instance is nulled last, so the next startSelection builds a fresh
     * selector.
     */
    private void stopSelection() {
        if (!active) return;

        active = false;
        exitFreeCameraMode();
        MinecraftForge.EVENT_BUS.unregister(this);
        Minecraft.m_91087_().m_91152_(parent);
        instance = null;
    }

    /**
     * Returns without any change when there is no player. Otherwise it saves four values, sets
     * each of them to true, calls m_6885_, and then records position and rotation.
     */
    private void enterFreeCameraMode() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        wasNoPhysics = player.f_19794_;
        wasInvisible = player.m_20145_();
        wasFlying = player.m_150110_().f_35935_;
        wasMayFly = player.m_150110_().f_35936_;

        player.f_19794_ = true;
        player.m_6842_(true);
        player.m_150110_().f_35935_ = true;
        player.m_150110_().f_35936_ = true;
        player.m_6885_();

        cameraX = player.m_20185_();
        cameraY = player.m_20186_();
        cameraZ = player.m_20189_();
        cameraYaw = player.m_146908_();
        cameraPitch = player.m_146909_();
    }

    /**
     * Writes back exactly what enterFreeCameraMode read, in the same order, followed by the same
     * m_6885_ call, and then the saved position and rotation.
     */
    private void exitFreeCameraMode() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        player.f_19794_ = wasNoPhysics;
        player.m_6842_(wasInvisible);
        player.m_150110_().f_35935_ = wasFlying;
        player.m_150110_().f_35936_ = wasMayFly;
        player.m_6885_();

        player.m_6034_(cameraX, cameraY, cameraZ);
        player.m_146922_(cameraYaw);
        player.m_146926_(cameraPitch);
    }

    /**
     * Draws only in the AFTER_TRANSLUCENT_BLOCKS stage, so each box is drawn once per frame. The
     * boxes go in order: the aimed block at alpha 0.3, then pos1 and pos2 at 0.5, then the full
     * span at 0.3, which encloses both corner boxes.
     */
    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        if (!active) return;

        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        BlockPos lookingAt = getLookingAtPos();
        if (lookingAt != null) {
            renderSelectionBox(event, lookingAt, lookingAt, 0.0f, 1.0f, 1.0f, 0.3f);
        }

        if (pos1 != null) {
            renderSelectionBox(event, pos1, pos1, 1.0f, 1.0f, 0.0f, 0.5f);
        }

        if (pos2 != null) {
            renderSelectionBox(event, pos2, pos2, 1.0f, 0.0f, 0.0f, 0.5f);
        }

        if (pos1 != null && pos2 != null) {
            renderSelectionBox(event, pos1, pos2, 0.5f, 0.5f, 0.5f, 0.3f);
        }
    }

    /**
     * Casts a 5-block ray from the eye along the look vector against block outlines, ignoring
     * fluids. A hit gives the struck block. It returns null only when the player or level is
     * missing. For example, an eye at (0.5, 65.6, 0.5) looking along +X with nothing hit ends at
     * (5.5, 65.6, 0.5), which gives block (5, 65, 0).
     */
    private BlockPos getLookingAtPos() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return null;

        double scanDistance = 5.0;
        Vec3 eyePos = mc.f_91074_.m_20299_(1.0f);
        Vec3 lookVec = mc.f_91074_.m_20252_(1.0f).m_82541_();
        Vec3 scanEnd = eyePos.m_82520_(
                lookVec.f_82479_ * scanDistance,
                lookVec.f_82480_ * scanDistance,
                lookVec.f_82481_ * scanDistance
        );

        BlockHitResult hitResult = mc.f_91073_.m_45547_(new ClipContext(
                eyePos, scanEnd, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, mc.f_91074_
        ));

        if (hitResult.m_6662_() != HitResult.Type.MISS) {
            return hitResult.m_82425_();
        }

        // If nothing was hit, use the block position at the end of the scan
        // Math.floor is needed rather than a plain int cast for negative coordinates. An end point
        // of (3.7, -0.2, 10.0) gives block (3, -1, 10), where a cast would give (3, 0, 10).
        return new BlockPos(
                (int) Math.floor(scanEnd.f_82479_),
                (int) Math.floor(scanEnd.f_82480_),
                (int) Math.floor(scanEnd.f_82481_)
        );
    }

    /**
     * Fills all six faces of the box spanning both positions. Each max is raised by 1 so the box
     * covers whole blocks: corners (2,5,2) and (4,5,3) give x 2..5, y 5..6 and z 2..4. Each vertex
     * is its world corner minus the camera position.
     */
    private void renderSelectionBox(RenderLevelStageEvent event, BlockPos pos1, BlockPos pos2,
                                    float r, float g, float b, float a) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        Vec3 camera = event.getCamera().m_90583_();

        int minX = Math.min(pos1.m_123341_(), pos2.m_123341_());
        int minY = Math.min(pos1.m_123342_(), pos2.m_123342_());
        int minZ = Math.min(pos1.m_123343_(), pos2.m_123343_());
        int maxX = Math.max(pos1.m_123341_(), pos2.m_123341_()) + 1;
        int maxY = Math.max(pos1.m_123342_(), pos2.m_123342_()) + 1;
        int maxZ = Math.max(pos1.m_123343_(), pos2.m_123343_()) + 1;

        // Blend enables the alpha values, disabled culling keeps faces visible from inside the
        // box, and the depth mask being off stops translucent faces from hiding what lies behind
        // them. The three calls after tesselator.m_85914_() undo all three, and no return sits
        // between.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);

        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();

        // Faces are drawn in this order: y min, y max, z max, z min, x min, x max. Each one adds
        // four vertices to the QUADS buffer.
        renderQuad(buffer, matrix,
                (float) minX - (float) camera.f_82479_, (float) minY - (float) camera.f_82480_, (float) minZ - (float) camera.f_82481_,
                (float) maxX - (float) camera.f_82479_, (float) minY - (float) camera.f_82480_, (float) minZ - (float) camera.f_82481_,
                (float) maxX - (float) camera.f_82479_, (float) minY - (float) camera.f_82480_, (float) maxZ - (float) camera.f_82481_,
                (float) minX - (float) camera.f_82479_, (float) minY - (float) camera.f_82480_, (float) maxZ - (float) camera.f_82481_,
                r, g, b, a);

        renderQuad(buffer, matrix,
                (float) minX - (float) camera.f_82479_, (float) maxY - (float) camera.f_82480_, (float) minZ - (float) camera.f_82481_,
                (float) maxX - (float) camera.f_82479_, (float) maxY - (float) camera.f_82480_, (float) minZ - (float) camera.f_82481_,
                (float) maxX - (float) camera.f_82479_, (float) maxY - (float) camera.f_82480_, (float) maxZ - (float) camera.f_82481_,
                (float) minX - (float) camera.f_82479_, (float) maxY - (float) camera.f_82480_, (float) maxZ - (float) camera.f_82481_,
                r, g, b, a);

        renderQuad(buffer, matrix,
                (float) minX - (float) camera.f_82479_, (float) minY - (float) camera.f_82480_, (float) maxZ - (float) camera.f_82481_,
                (float) maxX - (float) camera.f_82479_, (float) minY - (float) camera.f_82480_, (float) maxZ - (float) camera.f_82481_,
                (float) maxX - (float) camera.f_82479_, (float) maxY - (float) camera.f_82480_, (float) maxZ - (float) camera.f_82481_,
                (float) minX - (float) camera.f_82479_, (float) maxY - (float) camera.f_82480_, (float) maxZ - (float) camera.f_82481_,
                r, g, b, a);

        renderQuad(buffer, matrix,
                (float) minX - (float) camera.f_82479_, (float) minY - (float) camera.f_82480_, (float) minZ - (float) camera.f_82481_,
                (float) maxX - (float) camera.f_82479_, (float) minY - (float) camera.f_82480_, (float) minZ - (float) camera.f_82481_,
                (float) maxX - (float) camera.f_82479_, (float) maxY - (float) camera.f_82480_, (float) minZ - (float) camera.f_82481_,
                (float) minX - (float) camera.f_82479_, (float) maxY - (float) camera.f_82480_, (float) minZ - (float) camera.f_82481_,
                r, g, b, a);

        renderQuad(buffer, matrix,
                (float) minX - (float) camera.f_82479_, (float) minY - (float) camera.f_82480_, (float) minZ - (float) camera.f_82481_,
                (float) minX - (float) camera.f_82479_, (float) minY - (float) camera.f_82480_, (float) maxZ - (float) camera.f_82481_,
                (float) minX - (float) camera.f_82479_, (float) maxY - (float) camera.f_82480_, (float) maxZ - (float) camera.f_82481_,
                (float) minX - (float) camera.f_82479_, (float) maxY - (float) camera.f_82480_, (float) minZ - (float) camera.f_82481_,
                r, g, b, a);

        renderQuad(buffer, matrix,
                (float) maxX - (float) camera.f_82479_, (float) minY - (float) camera.f_82480_, (float) minZ - (float) camera.f_82481_,
                (float) maxX - (float) camera.f_82479_, (float) minY - (float) camera.f_82480_, (float) maxZ - (float) camera.f_82481_,
                (float) maxX - (float) camera.f_82479_, (float) maxY - (float) camera.f_82480_, (float) maxZ - (float) camera.f_82481_,
                (float) maxX - (float) camera.f_82479_, (float) maxY - (float) camera.f_82480_, (float) minZ - (float) camera.f_82481_,
                r, g, b, a);

        tesselator.m_85914_();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Adds exactly four vertices with one shared color. The QUADS mode set in renderSelectionBox
     * needs each face to contribute four, and each double is cast to float first.
     */
    private void renderQuad(BufferBuilder buffer, Matrix4f matrix,
                            double x1, double y1, double z1,
                            double x2, double y2, double z2,
                            double x3, double y3, double z3,
                            double x4, double y4, double z4,
                            float r, float g, float b, float a) {
        buffer.m_252986_(matrix, (float) x1, (float) y1, (float) z1).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, (float) x2, (float) y2, (float) z2).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, (float) x3, (float) y3, (float) z3).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(matrix, (float) x4, (float) y4, (float) z4).m_85950_(r, g, b, a).m_5752_();
    }

    /**
     * Buttons 0 and 1 with action 1 set pos1 and pos2 to the aimed block and cancel the event,
     * while other buttons and actions pass through. Picking again overwrites a corner, so corners
     * can be adjusted before confirming.
     */
    @SubscribeEvent
    public void onMouseInput(InputEvent.MouseButton.Pre event) {
        if (!active) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        BlockPos hitPos = getLookingAtPos();
        if (hitPos == null) return;

        if (event.getButton() == 0 && event.getAction() == 1) {
            pos1 = hitPos;
            event.setCanceled(true);
            return;
        }

        if (event.getButton() == 1 && event.getAction() == 1) {
            pos2 = hitPos;
            event.setCanceled(true);
            return;
        }
    }

    /**
     * Key code 257 with action 1 finishes the selection only when both corners are set, and the
     * event is cancelled either way. Key code 256 with action 1 stops without touching the
     * building. Other key events pass through.
     */
    @SubscribeEvent
    public void onKeyInput(InputEvent.Key event) {
        if (!active) return;

        if (event.getKey() == 257 && event.getAction() == 1) {
            if (pos1 != null && pos2 != null) {
                finishSelection();
            }

            // By this point finishSelection may already have stopped and unregistered the
            // selector, but this event object is still cancelled.
            if (event.isCancelable()) {
                event.setCanceled(true);
            }

        } else if (event.getKey() == 256 && event.getAction() == 1) {
            stopSelection();

            if (event.isCancelable()) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Sizes count blocks inclusively, so corners (2,5,2) and (4,5,3) give 3x1x2. If any axis is
     * below minBuildingSize or above maxBuildingSize, it returns with nothing stored and the
     * selection still active, so the player can pick corners again.
     */
    private void finishSelection() {
        int sizeX = Math.abs(pos2.m_123341_() - pos1.m_123341_()) + 1;
        int sizeY = Math.abs(pos2.m_123342_() - pos1.m_123342_()) + 1;
        int sizeZ = Math.abs(pos2.m_123343_() - pos1.m_123343_()) + 1;

        int minSize = SimuPackConfig.CONFIG.minBuildingSize.get();
        int maxSize = SimuPackConfig.CONFIG.maxBuildingSize.get();

        if (sizeX < minSize || sizeY < minSize || sizeZ < minSize) {
            return;
        }

        if (sizeX > maxSize || sizeY > maxSize || sizeZ > maxSize) {
            return;
        }

        // Stored as a string in the form sizeX x sizeY x sizeZ, for example "3x1x2".
        building.setSize(sizeX + "x" + sizeY + "x" + sizeZ);
        building.setPos1(pos1);
        building.setPos2(pos2);

        detectModDependencies();
        // detectModDependencies must run before stopSelection, which shows the editor that started
        // the selection again: a new editor opened here would have that stale one as its parent,
        // so Confirm would land on it instead of the buildings list.
        stopSelection();
    }

    /**
     * Captures the inclusive box, starting from the min corner, into a StructureTemplate and adds
     * the building to pack. It then writes structure.nbt inside the building's directory and saves
     * the pack metadata. An IOException in the try block is logged and not rethrown, and the
     * building stays added to pack.
     */
    private void saveStructure() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        BlockPos minPos = new BlockPos(
                Math.min(pos1.m_123341_(), pos2.m_123341_()),
                Math.min(pos1.m_123342_(), pos2.m_123342_()),
                Math.min(pos1.m_123343_(), pos2.m_123343_())
        );

        Vec3i size = new Vec3i(
                Math.abs(pos2.m_123341_() - pos1.m_123341_()) + 1,
                Math.abs(pos2.m_123342_() - pos1.m_123342_()) + 1,
                Math.abs(pos2.m_123343_() - pos1.m_123343_()) + 1
        );

        StructureTemplate template = new StructureTemplate();
        template.m_163802_(mc.f_91073_, minPos, size, true, null);

        pack.addBuilding(building);

        Path buildingDir = WorkspaceManager.getInstance().getBuildingDir(pack, building);
        Path nbtFile = buildingDir.resolve("structure.nbt");

        try {
            Files.createDirectories(buildingDir);
            CompoundTag nbt = template.m_74618_(new CompoundTag());
            NbtIo.m_128944_(nbt, nbtFile.toFile());

            WorkspaceManager.getInstance().savePackMetadata(pack);

        } catch (IOException e) {
            SimuPackMod.LOGGER.error("Failed to save structure NBT", e);
        }
    }

    /**
     * Reads every block in the inclusive box, one lookup per block, so a 3x1x2 box means 6 reads
     * and the cost grows with volume up to maxBuildingSize cubed. Each block's modId other than
     * "minecraft" goes into a set, so repeats count once.
     */
    private void detectModDependencies() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Set<String> modIds = new HashSet<>();

        int minX = Math.min(pos1.m_123341_(), pos2.m_123341_());
        int minY = Math.min(pos1.m_123342_(), pos2.m_123342_());
        int minZ = Math.min(pos1.m_123343_(), pos2.m_123343_());
        int maxX = Math.max(pos1.m_123341_(), pos2.m_123341_());
        int maxY = Math.max(pos1.m_123342_(), pos2.m_123342_());
        int maxZ = Math.max(pos1.m_123343_(), pos2.m_123343_());

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = mc.f_91073_.m_8055_(pos);
                    Block block = state.m_60734_();
                    String modId = BuiltInRegistries.f_256975_
                            .m_7981_(block).m_135827_();

                    if (!modId.equals("minecraft")) {
                        modIds.add(modId);
                    }
                }
            }
        }

        // A modId with no container in ModList is skipped. Each added dependency records that
        // container's version string.
        for (String modId : modIds) {
            ModList.get().getModContainerById(modId).ifPresent(container -> {
                String version = container.getModInfo().getVersion().toString();
                building.addModDependency(
                        new WorkspaceBuilding.ModDependency(modId, version)
                );
            });
        }
    }

    /**
     * Draws centered text after each GUI frame: the title at y 10, three instruction lines at y
     * 30, 45 and 60, and a status line at y 80. The status names the next corner to pick, or, once
     * both are set, shows the coordinates of both corners and the size.
     */
    @SubscribeEvent
    public void onRenderGui(RenderGuiEvent.Post event) {
        if (!active) return;

        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics graphics = event.getGuiGraphics();

        int screenWidth = mc.m_91268_().m_85445_();

        String title = Component.m_237115_("simupack.gui.workspace.selector.title").getString();
        graphics.m_280137_(mc.f_91062_, title, screenWidth / 2, 10, 0xFFFFFF);

        String line1 = Component.m_237115_("simupack.gui.workspace.selector.instruction1").getString();
        String line2 = Component.m_237115_("simupack.gui.workspace.selector.instruction2").getString();
        String line3 = Component.m_237115_("simupack.gui.workspace.selector.instruction3").getString();

        graphics.m_280137_(mc.f_91062_, line1, screenWidth / 2, 30, 0xFFFF00);
        graphics.m_280137_(mc.f_91062_, line2, screenWidth / 2, 45, 0xFFFF00);
        graphics.m_280137_(mc.f_91062_, line3, screenWidth / 2, 60, 0xFFFF00);

        String status;
        if (pos1 == null) {
            status = Component.m_237115_("simupack.gui.workspace.selector.status.pos1").getString();
        } else if (pos2 == null) {
            status = Component.m_237110_(
                    "simupack.gui.workspace.selector.status.pos2",
                    pos1.m_123341_(), pos1.m_123342_(), pos1.m_123343_()
            ).getString();
        } else {
            // Uses the same inclusive size formula as finishSelection, so the size shown is the
            // one checked against the config limits.
            int sizeX = Math.abs(pos2.m_123341_() - pos1.m_123341_()) + 1;
            int sizeY = Math.abs(pos2.m_123342_() - pos1.m_123342_()) + 1;
            int sizeZ = Math.abs(pos2.m_123343_() - pos1.m_123343_()) + 1;
            // The nine arguments go to the translation in the order pos1 x y z, pos2 x y z, then
            // the size.
            status = Component.m_237110_(
                    "simupack.gui.workspace.selector.status.complete",
                    pos1.m_123341_(), pos1.m_123342_(), pos1.m_123343_(),
                    pos2.m_123341_(), pos2.m_123342_(), pos2.m_123343_(),
                    sizeX, sizeY, sizeZ
            ).getString();
        }

        graphics.m_280137_(mc.f_91062_, status, screenWidth / 2, 80, 0x00FF00);
    }
}
