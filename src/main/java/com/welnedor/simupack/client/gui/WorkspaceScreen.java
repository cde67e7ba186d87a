/*
 * Shows the workspace's packs in a selectable list on the left and details of the selected pack on
 * the right, with a centred row of create, edit, info, delete and export buttons plus a top-right
 * button that opens VanillaBuildingsScreen. Setup computes the layout from the screen size, builds
 * the widgets and then reloads packs from WorkspaceManager. Selecting a list entry writes
 * selected, which enables the buttons that need a pack. Delete takes two clicks, tracked by
 * deleteConfirmMode, which other buttons and outside clicks reset. Pack icons are read from each
 * pack folder's icon.png, turned into registered textures and cached by pack id.
 */
package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.config.SimuPackConfig;
import com.welnedor.simupack.data.WorkspacePack;
import com.welnedor.simupack.manager.ExportManager;
import com.welnedor.simupack.manager.WorkspaceManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Main workspace screen for managing packs.
 */
public class WorkspaceScreen extends Screen {

    /**
     * Screen restored when this one is closed.
     */
    private final Screen parent;
    private PackList packList;

    private Button createButton;
    private Button editButton;
    private Button infoButton;
    private Button deleteButton;
    private Button exportButton;
    private Button vanillaBuildingsButton;
    /**
     * Mirror of the list's selection, kept in step by PackList's selection override; null disables
     * edit, info, delete and export and makes the info panel show a hint.
     */
    private WorkspacePack selected = null;
    /**
     * True after the first click on delete, while the button shows the confirm label; the next
     * click on delete performs the deletion.
     */
    private boolean deleteConfirmMode = false;

    /**
     * Together with lastClickedPack, remembers the previous entry click so PackEntry can detect a
     * second click on the same pack within DOUBLE_CLICK_INTERVAL milliseconds.
     */
    private long lastClickTime = 0;
    private WorkspacePack lastClickedPack = null;
    private static final long DOUBLE_CLICK_INTERVAL = 250;

    // Layout constants
    private static final int TOP_PADDING = 45;
    private static final int BOTTOM_PADDING = 40;
    private static final int SIDE_PADDING = 20;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ENTRY_HEIGHT = 28;

    // Layout ratios
    private static final float LIST_WIDTH_RATIO = 0.6f;

    /**
     * Bounds of the list and the info panel, recomputed on every setup from the current screen
     * size and read while rendering.
     */
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    private int infoX;
    private int infoY;
    private int infoWidth;
    private int infoHeight;

    // Icon cache
    private final Map<String, ResourceLocation> iconCache = new HashMap<>();
    private static final String DEFAULT_ICON = "simupack:textures/gui/default_pack_icon.png";

    public WorkspaceScreen(@Nullable Screen parent) {
        super(Component.m_237115_("simupack.gui.workspace.creating_title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Calculate layout based on current screen size (outer paddings plus the gap between list and info panel)
        int availableWidth = this.f_96543_ - SIDE_PADDING * 2 - SIDE_PADDING;

        // Worked example at 480 wide: availableWidth is 480 - 40 - 20 = 420, so the list gets
        // (int)(420 * 0.6) = 252, and the info panel gets the remaining 168 and starts at 20 + 252
        // + 20 = 292.
        listX = SIDE_PADDING;
        listY = TOP_PADDING;
        listWidth = (int)(availableWidth * LIST_WIDTH_RATIO);
        // The list ends BOTTOM_PADDING above the bottom edge to leave room for the button row; a
        // 240-high screen gives 240 - 45 - 40 = 155.
        listHeight = this.f_96544_ - TOP_PADDING - BOTTOM_PADDING;

        infoX = listX + listWidth + SIDE_PADDING;
        infoY = TOP_PADDING;
        infoWidth = availableWidth - listWidth;
        infoHeight = listHeight;

        // Pack list
        packList = new PackList(listWidth, listHeight,
                listY,
                listY + listHeight,
                ENTRY_HEIGHT);
        // Places the list's left edge at listX, since the constructor only receives sizes and
        // vertical bounds.
        packList.m_93507_(listX);
        // Registered for input only; the render method draws the list itself.
        this.m_7787_(packList);

        // Bottom button row, centered
        int buttonWidth = 75;
        int buttonSpacing = 10;
        // Five buttons of 75 with four gaps of 10 span 415 pixels; on a 480-wide screen the row
        // starts at (480 - 415) / 2 = 32.
        int totalButtonWidth = 5 * buttonWidth + 4 * buttonSpacing;
        int buttonsX = (this.f_96543_ - totalButtonWidth) / 2;
        // The row sits 12 pixels above the bottom edge, below the divider drawn at BOTTOM_PADDING
        // - 5 from the bottom.
        int buttonsY = f_96544_ - BUTTON_HEIGHT - 12;

        // Every button except delete first leaves delete-confirm mode, so a pending confirmation
        // does not carry over to a later delete click.
        createButton = Button.m_253074_(Component.m_237115_("simupack.gui.workspace.create"), btn -> {
            exitDeleteConfirmMode();
            openCreatePackScreen();
        }).m_252794_(buttonsX, buttonsY).m_253046_(buttonWidth, BUTTON_HEIGHT).m_253136_();

        editButton = Button.m_253074_(Component.m_237115_("simupack.gui.workspace.edit"), btn -> {
            exitDeleteConfirmMode();
            openEditPackScreen();
        }).m_252794_(buttonsX + buttonWidth + buttonSpacing, buttonsY).m_253046_(buttonWidth, BUTTON_HEIGHT).m_253136_();

        infoButton = Button.m_253074_(Component.m_237115_("simupack.gui.workspace.info"), btn -> {
            exitDeleteConfirmMode();
            showPackInfo();
        }).m_252794_(buttonsX + (buttonWidth + buttonSpacing) * 2, buttonsY).m_253046_(buttonWidth, BUTTON_HEIGHT).m_253136_();

        deleteButton = Button.m_253074_(Component.m_237115_("simupack.gui.workspace.delete"), btn -> {
            // An armed confirmation deletes and then restores the label; otherwise this click only
            // arms it and swaps the label.
            if (deleteConfirmMode) {
                deleteSelected();
                exitDeleteConfirmMode();
            } else {
                deleteConfirmMode = true;
                btn.m_93666_(Component.m_237115_("simupack.gui.delete_confirm"));
            }
        }).m_252794_(buttonsX + (buttonWidth + buttonSpacing) * 3, buttonsY).m_253046_(buttonWidth, BUTTON_HEIGHT).m_253136_();

        exportButton = Button.m_253074_(Component.m_237115_("simupack.gui.workspace.export"), btn -> {
            exitDeleteConfirmMode();
            exportSelected();
        }).m_252794_(buttonsX + (buttonWidth + buttonSpacing) * 4, buttonsY).m_253046_(buttonWidth, BUTTON_HEIGHT).m_253136_();

        this.m_142416_(createButton);
        this.m_142416_(editButton);
        this.m_142416_(infoButton);
        this.m_142416_(deleteButton);
        this.m_142416_(exportButton);

        // Vanilla Buildings button at top right corner
        vanillaBuildingsButton = Button.m_253074_(Component.m_237115_("simupack.gui.vanilla_buildings"), btn -> {
            exitDeleteConfirmMode();
            openVanillaBuildingsScreen();
        }).m_252794_(this.f_96543_ - 115, 5).m_253046_(100, 20).m_253136_();
        // Sits 115 pixels left of the right edge and 5 below the top, 100 wide, so it ends 15
        // pixels short of the right edge.
        this.m_142416_(vanillaBuildingsButton);

        // Runs after all buttons exist, so updateButtonStates can set their active flags.
        refreshPacks();
    }

    /**
     * Relabels only when a confirmation is pending; the null check covers calls made before setup
     * has created the button.
     */
    private void exitDeleteConfirmMode() {
        if (deleteConfirmMode && deleteButton != null) {
            deleteConfirmMode = false;
            deleteButton.m_93666_(Component.m_237115_("simupack.gui.workspace.delete"));
        }
    }

    private void refreshPacks() {
        WorkspaceManager manager = WorkspaceManager.getInstance();
        // A null workspace root marks a manager that has not been initialised yet, so it is
        // initialised before scanning.
        if (manager.getWorkspaceRoot() == null) {
            manager.init();
        }
        manager.scanWorkspace();

        // Rebuilding the entries drops the list selection, so selected and the confirm state are
        // reset to match.
        packList.updateEntries(manager.getPacks());
        selected = null;
        exitDeleteConfirmMode();
        updateButtonStates();
    }

    private void openCreatePackScreen() {
        // Passes no pack, unlike showPackInfo, which opens the same screen with the current
        // selection.
        Minecraft.m_91087_().m_91152_(new PackMetadataScreen(this, null));
    }

    private void openEditPackScreen() {
        if (selected == null) return;
        Minecraft.m_91087_().m_91152_(new PackBuildingsScreen(this, selected));
    }

    private void showPackInfo() {
        if (selected == null) return;
        Minecraft.m_91087_().m_91152_(new PackMetadataScreen(this, selected));
    }

    private void deleteSelected() {
        if (selected == null) return;
        // The workspace is rescanned afterwards so the list reflects what remains.
        WorkspaceManager.getInstance().deletePack(selected);
        selected = null;
        refreshPacks();
    }

    private void openVanillaBuildingsScreen() {
        Minecraft.m_91087_().m_91152_(new VanillaBuildingsScreen(this));
    }

    private void exportSelected() {
        if (selected == null) return;

        // Store reference to the pack we want to export
        WorkspacePack packToExport = selected;

        // Check if copyright notice should be shown
        if (SimuPackConfig.CONFIG.showCopyrightNotice.get()) {
            // The callback runs only after the notice screen answers, and setting this screen up
            // again clears selected in refreshPacks, so the captured packToExport is used;
            // declining exports nothing.
            Minecraft.m_91087_().m_91152_(new CopyrightNoticeScreen(this, confirmed -> {
                if (confirmed) {
                    performExport(packToExport);
                }
            }));
        } else {
            performExport(packToExport);
        }
    }

    private void performExport(WorkspacePack pack) {
        if (pack == null) return;

        // A null path signals that ExportManager could not export the pack.
        Path exportedPath = ExportManager.getInstance().exportPack(pack);
        if (exportedPath != null) {
            // Show success message with file name in chat
            Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(
                    Component.m_237110_("simupack.gui.workspace.export_success", exportedPath.getFileName()));
            // Open the export directory
            Util.m_137581_().m_137644_(exportedPath.getParent().toFile());
        } else {
            Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(
                    Component.m_237115_("simupack.gui.workspace.export_failed"));
        }
    }

    private void updateButtonStates() {
        // Selection changes can arrive from the list before setup has created the buttons; the
        // edit button stands in for all of them.
        if (editButton == null) return;

        // Create stays usable with nothing selected; the other four follow the selection.
        boolean hasSelection = selected != null;
        editButton.f_93623_ = hasSelection;
        infoButton.f_93623_ = hasSelection;
        deleteButton.f_93623_ = hasSelection;
        exportButton.f_93623_ = hasSelection;
        createButton.f_93623_ = true;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order sets the layering: background, title, dividers, stats, the list, the info
        // panel, and finally the registered buttons on top.
        this.m_280273_(guiGraphics);

        // Title
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 15, 0xFFFFFF);

        // Divider line under title
        guiGraphics.m_280656_(SIDE_PADDING, this.f_96543_ - SIDE_PADDING, SIDE_PADDING + 10, 0xFF555555);

        // Divider line above buttons
        int buttonDividerY = this.f_96544_ - BOTTOM_PADDING + 5;
        guiGraphics.m_280656_(SIDE_PADDING, this.f_96543_ - SIDE_PADDING, buttonDividerY, 0xFF555555);

        // Stats line
        int packCount = packList.m_6702_().size();
        // The count comes from the list's entries, so it matches what refreshPacks last loaded.
        String statsText = String.format("Total: %d", packCount);
        guiGraphics.m_280137_(this.f_96547_, statsText, this.f_96543_ / 2, 35, 0xAAAAAA);

        // Render pack list
        packList.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        // Render info panel
        renderInfoPanel(guiGraphics, mouseX, mouseY);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Fills a translucent box with an outline, then draws either a centred hint or the selected
     * pack's details and icon.
     */
    private void renderInfoPanel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Background
        guiGraphics.m_280509_(infoX, infoY, infoX + infoWidth, infoY + infoHeight, 0x44000000);
        guiGraphics.m_280637_(infoX, infoY, infoWidth, infoHeight, 0xFF888888);

        if (selected == null) {
            String hint = Component.m_237115_("simupack.gui.workspace.select_pack_hint").getString();
            int hintWidth = this.f_96547_.m_92895_(hint);
            guiGraphics.m_280488_(this.f_96547_, hint,
                    infoX + (infoWidth - hintWidth) / 2,
                    infoY + infoHeight / 2, 0xFF888888);
            return;
        }

        int padding = 10;
        int textX = infoX + padding;
        int textY = infoY + padding;
        int lineHeight = 12;
        // The icon is at most 80 pixels square and leaves at least 20 pixels on each side; a
        // 168-wide panel gives min(128, 80) = 80, and a 100-wide panel gives 60.
        int iconSize = Math.min(infoWidth - padding * 4, 80);

        // Pack name
        guiGraphics.m_280488_(this.f_96547_, selected.getPackName(), textX, textY, 0xFFFFFF);
        textY += lineHeight;

        // Version
        String version = "v" + selected.getPackVersion();
        guiGraphics.m_280488_(this.f_96547_, version, textX, textY, 0xAAAAAA);
        textY += lineHeight + 5;

        // Author
        String author = "by " + (selected.getAuthor() != null ? selected.getAuthor() : "Unknown");
        guiGraphics.m_280488_(this.f_96547_, author, textX, textY, 0x888888);
        textY += lineHeight;

        // Buildings count
        String buildings = String.format("%d buildings", selected.getBuildings().size());
        guiGraphics.m_280488_(this.f_96547_, buildings, textX, textY, 0x888888);
        // By here the text has used 78 pixels below infoY: 10 of padding, then 12, 17, 12 and 27
        // for the four lines and their gaps.
        textY += lineHeight + 15;

        // Icon area
        int iconX = infoX + (infoWidth - iconSize) / 2;
        // The icon starts below the text unless that would push it past the panel, in which case
        // it is raised to end padding pixels above the panel bottom, even if it then covers text.
        int iconY = Math.min(textY, infoY + infoHeight - iconSize - padding);

        ResourceLocation iconLocation = getPackIcon(selected);
        // A null location means no readable icon.png, so a framed placeholder with centred text is
        // drawn instead.
        if (iconLocation != null) {
            RenderSystem.setShaderTexture(0, iconLocation);
            // Region and texture size both equal iconSize, so the whole image is scaled into the
            // square regardless of its real dimensions.
            guiGraphics.m_280163_(iconLocation, iconX, iconY, 0.0F, 0.0F, iconSize, iconSize, iconSize, iconSize);
        } else {
            // Draw placeholder
            guiGraphics.m_280509_(iconX, iconY, iconX + iconSize, iconY + iconSize, 0xFF1A1A2E);
            guiGraphics.m_280637_(iconX, iconY, iconSize, iconSize, 0xFF444444);
            String placeholder = "Icon";
            int phWidth = this.f_96547_.m_92895_(placeholder);
            guiGraphics.m_280488_(this.f_96547_, placeholder,
                    iconX + (iconSize - phWidth) / 2,
                    iconY + (iconSize - this.f_96547_.f_92710_) / 2, 0xFF888888);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Any click outside the delete button cancels a pending confirmation before the click is
        // passed on, so a click on delete itself still finds the confirmation armed.
        if (deleteConfirmMode && deleteButton != null && !deleteButton.m_5953_(mouseX, mouseY)) {
            exitDeleteConfirmMode();
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private ResourceLocation getPackIcon(WorkspacePack pack) {
        String packId = pack.getPackId();
        // Reuse the already registered texture instead of reloading it every frame
        ResourceLocation cached = iconCache.get(packId);
        // Cached textures are reused across frames; nothing in this class removes entries, so they
        // stay for the life of this screen instance.
        if (cached != null) return cached;

        Path packPath = WorkspaceManager.getInstance().getPackPath(pack);
        // Icons are read from icon.png inside the pack's folder.
        Path iconPath = packPath.resolve("icon.png");

        File iconFile = iconPath.toFile();
        if (!iconFile.exists()) return null;

        try {
            BufferedImage awtImage = ImageIO.read(iconFile);
            // ImageIO returns null for images it cannot decode; that case and any exception fall
            // back to the placeholder, and since failures are not cached, the file is checked
            // again on the next render.
            if (awtImage == null) return null;

            int width = awtImage.getWidth();
            int height = awtImage.getHeight();
            NativeImage nativeImage = new NativeImage(width, height, false);

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int argb = awtImage.getRGB(x, y);
                    // ARGB -> ABGR conversion for NativeImage
                    int abgr = (argb & 0xFF000000)
                            | ((argb & 0x000000FF) << 16)
                            | (argb & 0x0000FF00)
                            | ((argb & 0x00FF0000) >> 16);
                    // Example: 0xFF112233 (red 11, green 22, blue 33) becomes 0xFF332211; masking
                    // before the right shift keeps the alpha's sign bit out of the swapped blue
                    // channel.
                    nativeImage.m_84988_(x, y, abgr);
                }
            }

            DynamicTexture texture = new DynamicTexture(nativeImage);
            texture.m_117985_();
            // The texture name is derived from the pack id, so each pack maps to one name, and the
            // cache stops later frames from registering it again.
            ResourceLocation location = Minecraft.m_91087_().m_91097_()
                    .m_118490_("simupack/pack_icon/" + packId, texture);
            iconCache.put(packId, location);
            return location;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void m_7379_() {
        // Closing returns to the screen that opened this one.
        Minecraft.m_91087_().m_91152_(parent);
    }

    /**
     * Custom pack list with proper width handling.
     */
    private class PackList extends ObjectSelectionList<PackEntry> {
        private static final int SCROLLBAR_WIDTH = 6;

        public PackList(int width, int height, int y0, int y1, int entryHeight) {
            super(Minecraft.m_91087_(), width, height, y0, y1, entryHeight);
            this.m_93488_(false);
            this.m_93496_(false);
        }

        /**
         * Clears the list, then adds one entry per pack in the order the manager returns them.
         */
        public void updateEntries(List<WorkspacePack> packs) {
            this.m_93516_();
            for (WorkspacePack pack : packs) {
                this.m_7085_(new PackEntry(pack, this));
            }
        }

        @Override
        public void m_6987_(@Nullable PackEntry entry) {
            super.m_6987_(entry);
            // Every selection change is copied into the screen's selected field, and the buttons
            // are enabled or disabled to match.
            WorkspaceScreen.this.selected = entry != null ? entry.pack : null;
            WorkspaceScreen.this.updateButtonStates();
        }

        @Override
        protected void m_7733_(GuiGraphics guiGraphics) {
            // Replaces the default list background with a translucent fill over the list bounds.
            guiGraphics.m_280509_(this.f_93393_, this.f_93390_, this.f_93392_, this.f_93391_, 0x33000000);
        }

        @Override
        public int m_5759_() {
            // Rows are 16 pixels narrower than the list, leaving room for the scrollbar positioned
            // at the right edge.
            return this.f_93388_ - 6 - 10;
        }

        /**
         * Override the scrollbar position to be closer to the right edge.
         */
        @Override
        protected int m_5756_() {
            return this.f_93392_ - SCROLLBAR_WIDTH - 2;  // 6 width + 2 margin from right edge
        }
    }

    /**
     * A single pack entry in the list.
     */
    private class PackEntry extends ObjectSelectionList.Entry<PackEntry> {
        private final WorkspacePack pack;
        /**
         * Owning list, used to read the current selection and to select this entry when it is
         * clicked.
         */
        private final PackList list;

        public PackEntry(WorkspacePack pack, PackList list) {
            this.pack = pack;
            this.list = list;
        }

        @Override
        public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int entryWidth, int entryHeight,
                          int mouseX, int mouseY, boolean hovered, float partialTick) {
            // A selected entry gets a stronger highlight than a hovered one; selection wins when
            // both apply.
            boolean isSelected = this == list.m_93511_();

            // Selection highlight
            if (isSelected) {
                guiGraphics.m_280509_(left, top, left + entryWidth, top + entryHeight, 0x55FFFFFF);
            } else if (hovered) {
                guiGraphics.m_280509_(left, top, left + entryWidth, top + entryHeight, 0x33FFFFFF);
            }

            int textX = left + 10;
            int textY = top + 5;

            // Pack name
            String name = pack.getPackName();
            guiGraphics.m_280488_(Minecraft.m_91087_().f_91062_, name, textX, textY, 0xFFFFFF);

            // Version after name
            int nameWidth = Minecraft.m_91087_().f_91062_.m_92895_(name);
            String version = "v" + pack.getPackVersion();
            // The version follows the name with an 8-pixel gap, so its position depends on the
            // name's rendered width.
            guiGraphics.m_280488_(Minecraft.m_91087_().f_91062_, version, textX + nameWidth + 8, textY, 0xAAAAAA);

            // Buildings count at the right
            String buildingsInfo = String.format("(%d buildings)", pack.getBuildings().size());
            int buildingsWidth = Minecraft.m_91087_().f_91062_.m_92895_(buildingsInfo);
            // The building count is right-aligned 10 pixels from the row's right edge, independent
            // of the name's length.
            guiGraphics.m_280488_(Minecraft.m_91087_().f_91062_, buildingsInfo,
                    left + entryWidth - buildingsWidth - 10, textY, 0x888888);

            // Second line: author
            textY += 12;
            String author = "by " + (pack.getAuthor() != null ? pack.getAuthor() : "Unknown");
            guiGraphics.m_280488_(Minecraft.m_91087_().f_91062_, author, left + 10, textY, 0x888888);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Each click selects the entry first, which updates the screen's selection and button
            // states through PackList.
            list.m_6987_(this);

            long currentTime = System.currentTimeMillis();
            // Example: clicks on the same pack at 1000 and 1200 ms differ by 200, under 250, and
            // open the buildings screen; a match leaves the recorded time unchanged, so a further
            // click at 1300 is 300 after it and is recorded as a new first click.
            if (pack.equals(lastClickedPack) && (currentTime - lastClickTime) < DOUBLE_CLICK_INTERVAL) {
                // Double click - open building config
                Minecraft.m_91087_().m_91152_(new PackBuildingsScreen(WorkspaceScreen.this, pack));
            } else {
                lastClickTime = currentTime;
                lastClickedPack = pack;
            }
            // Reports the click as handled whether or not it opened a screen.
            return true;
        }

        @Override
        public Component m_142172_() {
            // Uses the plain pack name rather than a translation key.
            return Component.m_237113_(pack.getPackName());
        }
    }
}
