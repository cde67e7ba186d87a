/*
 * Collects a pack's name, id, version, description, author and icon, either creating a new pack
 * when existingPack is null or editing that pack in place. The main screen re-validates its fields
 * every tick and enables Confirm only when they pass; Confirm saves through WorkspaceManager and
 * opens the pack's building screen. The icon route leaves this screen: the typed values are copied
 * into temp fields, a drop screen accepts one PNG or JPEG path, and a crop screen moves a square
 * window over the image and hands a 128×128 PNG temp file back through a callback. In edit mode
 * that file is written to the pack folder at once; in create mode it is kept until the pack
 * exists. The same screen instance is returned to and rebuilt, so the temp fields and the pending
 * file carry state across the trip.
 */
package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.data.WorkspacePack;
import com.welnedor.simupack.manager.WorkspaceManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The mode is fixed by existingPack at construction and decides which fields can be edited, which
 * checks run, and where a chosen icon is written.
 */
public class PackMetadataScreen extends Screen {
    
    /**
     * Screen returned to on Cancel and by m_7379_; it is also passed on as the parent of the
     * building screen opened after a save.
     */
    private final Screen parent;
    /**
     * Null means a new pack is being created. Otherwise its fields are changed in place on
     * confirm, and its id is never rewritten.
     */
    private final WorkspacePack existingPack;
    
    private EditBox packNameBox;
    private EditBox packIdBox;
    private EditBox versionBox;
    private EditBox descriptionBox;
    private EditBox authorBox;
    private Button confirmButton;
    private Button cancelButton;
    private Button uploadIconButton;
    
    /**
     * Set during layout only in edit mode; render reads it to draw the locked notice under the id
     * box.
     */
    private boolean packIdLocked = false;
    /**
     * Translation key of the last icon result. Only processAndSaveIcon sets it, so it stays null
     * in create mode; render picks its colour from the key text.
     */
    private String iconStatus = null;
    /**
     * Icon chosen while the pack does not exist yet; it is copied into the pack folder only after
     * createPack returns a pack.
     */
    private File pendingIconFile = null;
    /**
     * Already resolved text rather than a key; null when every check passes.
     */
    private String confirmButtonTooltip = null;
    
    /**
     * "my_pack2" matches. "2pack" (leading digit), "My_Pack" (capitals) and "my-pack" (hyphen) do
     * not. Only new packs are checked against it.
     */
    private static final Pattern PACK_ID_PATTERN = Pattern.compile("^[a-z][a-z0-9_]*$");
    /**
     * "1.0.0" and "10.2.33" match; "1.0", "v1.0.0" and "1.0.0-beta" do not. An empty version fails
     * an earlier check with its own tooltip.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("^[0-9]+\\.[0-9]+\\.[0-9]+$");
    
    /**
     * These sizes drive both the widget layout and the label positions in render, which repeat the
     * same arithmetic; changing one side without the other moves the labels off their boxes.
     */
    private static final int LABEL_WIDTH = 80;
    private static final int FIELD_WIDTH = 180;
    private static final int FIELD_HEIGHT = 20;
    private static final int ROW_SPACING = 32;
    
    /**
     * Only stores the two references; every widget is built in the layout step, which can run
     * again after the icon screens return.
     */
    public PackMetadataScreen(Screen parent, WorkspacePack existingPack) {
        super(Component.m_237115_("simupack.gui.workspace.metadata.title"));
        this.parent = parent;
        this.existingPack = existingPack;
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // Label column, 10-pixel gap, then field column. On a 427-wide screen: totalWidth 270,
        // startX (427-270)/2 = 78, fieldX 168.
        int totalWidth = LABEL_WIDTH + 10 + FIELD_WIDTH;
        int startX = (this.f_96543_ - totalWidth) / 2;
        int fieldX = startX + LABEL_WIDTH + 10;
        
        // Five text rows plus the icon button row.
        int rowCount = 6;
        int contentHeight = ROW_SPACING * rowCount;
        int buttonAreaHeight = 45;
        int topMargin = 30;
        int availableHeight = this.f_96544_ - topMargin - buttonAreaHeight;
        // On a 300-high screen: available 300-30-45 = 225, (225-192)/2 = 16, so startY is 46. On a
        // 240-high screen (165-192)/2 is -13, the floor of 2 wins, and rows start at 32 and may
        // run into the button area.
        int startY = topMargin + Math.max(2, (availableHeight - contentHeight) / 2);
        
        packNameBox = new EditBox(this.f_96547_, fieldX, startY, FIELD_WIDTH, FIELD_HEIGHT, 
            Component.m_237115_("simupack.gui.workspace.metadata.pack_name"));
        packNameBox.m_94199_(64);
        // Before any icon trip, edit mode shows the pack's stored name, with null shown as empty.
        // After a trip, or in create mode, it shows the temp value.
        if (this.existingPack != null && !typedValuesSaved) {
            packNameBox.m_94144_(this.existingPack.getPackName() != null ? this.existingPack.getPackName() : "");
        } else {
            packNameBox.m_94144_(tempPackName);
        }
        this.m_142416_(packNameBox);
        startY += ROW_SPACING;
        
        packIdBox = new EditBox(this.f_96547_, fieldX, startY, FIELD_WIDTH, FIELD_HEIGHT, 
            Component.m_237115_("simupack.gui.workspace.metadata.pack_id"));
        packIdBox.m_94199_(64);
        // The id ignores typedValuesSaved: in edit mode it is always refilled from the pack and
        // locked, and the edit branch of saveAndContinue never reads it.
        if (this.existingPack != null) {
            packIdBox.m_94144_(this.existingPack.getPackId() != null ? this.existingPack.getPackId() : "");
            packIdBox.m_94186_(false);
            this.packIdLocked = true;
        } else {
            packIdBox.m_94144_(tempPackId);
        }
        this.m_142416_(packIdBox);
        startY += ROW_SPACING;
        
        versionBox = new EditBox(this.f_96547_, fieldX, startY, FIELD_WIDTH, FIELD_HEIGHT, 
            Component.m_237115_("simupack.gui.workspace.metadata.version"));
        versionBox.m_94199_(16);
        // Version and author also fall back to the temp values when the pack's value is null, so
        // an edit of a pack without a version starts at "1.0.0".
        if (this.existingPack != null && !typedValuesSaved && this.existingPack.getPackVersion() != null) {
            versionBox.m_94144_(this.existingPack.getPackVersion());
        } else {
            versionBox.m_94144_(tempVersion);
        }
        this.m_142416_(versionBox);
        startY += ROW_SPACING;
        
        descriptionBox = new EditBox(this.f_96547_, fieldX, startY, FIELD_WIDTH, FIELD_HEIGHT, 
            Component.m_237115_("simupack.gui.workspace.metadata.description"));
        descriptionBox.m_94199_(256);
        if (this.existingPack != null && !typedValuesSaved) {
            descriptionBox.m_94144_(this.existingPack.getDescription() != null ? this.existingPack.getDescription() : "");
        } else {
            descriptionBox.m_94144_(tempDescription);
        }
        this.m_142416_(descriptionBox);
        startY += ROW_SPACING;
        
        authorBox = new EditBox(this.f_96547_, fieldX, startY, FIELD_WIDTH, FIELD_HEIGHT, 
            Component.m_237115_("simupack.gui.workspace.metadata.author"));
        authorBox.m_94199_(64);
        if (this.existingPack != null && !typedValuesSaved && this.existingPack.getAuthor() != null) {
            authorBox.m_94144_(this.existingPack.getAuthor());
        } else {
            authorBox.m_94144_(tempAuthor);
        }
        this.m_142416_(authorBox);
        startY += ROW_SPACING;
        
        // The label is chosen at every layout, so after a successful icon trip the rebuilt button
        // already reads as a change rather than an upload.
        String buttonKey = getIconButtonKey();
        this.uploadIconButton = Button.m_253074_(
            Component.m_237115_(buttonKey), 
            btn -> uploadIcon()
        ).m_252794_(fieldX, startY).m_253046_(FIELD_WIDTH, FIELD_HEIGHT).m_253136_();
        this.m_142416_(uploadIconButton);
        
        // Two 100-wide buttons 10 apart, centred, 35 pixels above the bottom. With centerX 213,
        // Confirm spans 108–208 and Cancel 218–318.
        int buttonY = this.f_96544_ - 35;
        int buttonWidth = 100;
        int spacing = 10;
        int centerX = this.f_96543_ / 2;
        
        this.confirmButton = Button.m_253074_(
            Component.m_237115_("simupack.gui.workspace.confirm"), 
            btn -> doConfirm()
        ).m_252794_(centerX - buttonWidth - spacing / 2, buttonY).m_253046_(buttonWidth, 20).m_253136_();
        
        // Leaves without saving; typed values that were not saved are dropped.
        this.cancelButton = Button.m_253074_(
            Component.m_237115_("simupack.gui.workspace.cancel"), 
            btn -> Minecraft.m_91087_().m_91152_(parent)
        ).m_252794_(centerX + spacing / 2, buttonY).m_253046_(buttonWidth, 20).m_253136_();
        
        this.m_142416_(this.confirmButton);
        this.m_142416_(this.cancelButton);
        
        // Must come after confirmButton exists, because the check writes to it unconditionally.
        updateConfirmButtonState();
    }
    
    /**
     * Runs the checks in a fixed order on trimmed text, and the first failure picks the tooltip.
     * For example, an empty name hides a bad version until the name is filled. The button is
     * written directly, so this must not run before the layout step.
     */
    private void updateConfirmButtonState() {
        String packName = packNameBox != null ? packNameBox.m_94155_().trim() : "";
        String packId = packIdBox != null ? packIdBox.m_94155_().trim() : "";
        String version = versionBox != null ? versionBox.m_94155_().trim() : "";
        
        String tooltipKey = null;
        boolean canConfirm = true;
        
        if (packName.isEmpty()) {
            tooltipKey = "simupack.gui.workspace.metadata.tooltip.name_required";
            canConfirm = false;
        } else if (packId.isEmpty()) {
            tooltipKey = "simupack.gui.workspace.metadata.tooltip.id_required";
            canConfirm = false;
        } else if (version.isEmpty()) {
            tooltipKey = "simupack.gui.workspace.metadata.tooltip.version_required";
            canConfirm = false;
        } else if (!VERSION_PATTERN.matcher(version).matches()) {
            tooltipKey = "simupack.gui.workspace.metadata.tooltip.version_format";
            canConfirm = false;
        } else if (this.existingPack == null) {
            if (!PACK_ID_PATTERN.matcher(packId).matches()) {
                tooltipKey = "simupack.gui.workspace.metadata.tooltip.id_format";
                canConfirm = false;
            } else if (WorkspaceManager.getInstance().isPackIdExists(packId)) {
                tooltipKey = "simupack.gui.workspace.metadata.tooltip.id_exists";
                canConfirm = false;
            }
        }
        
        this.confirmButton.f_93623_ = canConfirm;
        // Resolved here so render only has to draw a string.
        this.confirmButtonTooltip = tooltipKey != null ? Component.m_237115_(tooltipKey).getString() : null;
    }
    
    /**
     * These fields are declared here but still initialise before the constructor body runs, so the
     * layout step can read them. They carry the typed values of a new pack across the trip to the
     * icon screens, because the boxes are rebuilt from them on return. Edit mode fills its boxes
     * from them too once typedValuesSaved is set; the locked id always comes from the pack.
     */
    private String tempPackName = "";
    private String tempPackId = "";
    private String tempVersion = "1.0.0";
    private String tempDescription = "";
    private String tempAuthor = "";
    private boolean typedValuesSaved = false;
    
    /**
     * Edit mode asks the disk whether the pack folder already has icon.png; create mode can only
     * know whether a file is pending.
     */
    private String getIconButtonKey() {
        if (this.existingPack != null) {
            Path iconPath = WorkspaceManager.getInstance().getPackPath(this.existingPack).resolve("icon.png");
            return iconPath.toFile().exists() 
                ? "simupack.gui.workspace.metadata.change_icon" 
                : "simupack.gui.workspace.metadata.upload_icon";
        }
        return pendingIconFile != null 
            ? "simupack.gui.workspace.metadata.change_icon" 
            : "simupack.gui.workspace.metadata.upload_icon";
    }
    
    /**
     * The typed values are saved before leaving, because coming back rebuilds the boxes from the
     * temp fields, in edit mode as well as in create mode.
     */
    private void uploadIcon() {
        // Raw untrimmed text is kept so the rebuilt boxes show exactly what was typed; version
        // falls back to "1.0.0" only if its box was never built.
        tempPackName = packNameBox != null ? packNameBox.m_94155_() : "";
        tempPackId = packIdBox != null ? packIdBox.m_94155_() : "";
        tempVersion = versionBox != null ? versionBox.m_94155_() : "1.0.0";
        tempDescription = descriptionBox != null ? descriptionBox.m_94155_() : "";
        tempAuthor = authorBox != null ? authorBox.m_94155_() : "";
        typedValuesSaved = true;
        
        // Passes this very instance and a method reference; the crop screen later returns to this
        // same object, so the temp fields survive.
        Minecraft.m_91087_().m_91152_(new IconDragScreen(this, this::onIconSelected));
    }
    
    /**
     * Called by the crop screen with its temp file, before it switches back here.
     */
    private void onIconSelected(File sourceFile) {
        if (this.existingPack != null) {
            processAndSaveIcon(sourceFile);
        } else {
            pendingIconFile = sourceFile;
            // The button is null only before the first layout. The layout step will also relabel
            // it when this screen is rebuilt.
            if (uploadIconButton != null) {
                uploadIconButton.m_93666_(Component.m_237115_(getIconButtonKey()));
            }
        }
    }
    
    private void processAndSaveIcon(File sourceFile) {
        try {
            // ImageIO.read returns null when no installed reader recognises the file; that case
            // sets the invalid status and writes nothing.
            BufferedImage originalImage = ImageIO.read(sourceFile);
            if (originalImage == null) {
                this.iconStatus = "simupack.gui.workspace.metadata.icon_invalid";
                return;
            }
            
            int width = originalImage.getWidth();
            int height = originalImage.getHeight();
            // Largest centred square: a 400×300 image gives size 300, x (400-300)/2 = 50, y 0. The
            // crop screen's output is already 128×128, so here the crop keeps it whole.
            int size = Math.min(width, height);
            int x = (width - size) / 2;
            int y = (height - size) / 2;
            
            BufferedImage croppedImage = originalImage.getSubimage(x, y, size, size);
            
            // Always scaled into a 128×128 ARGB image with bilinear filtering, whatever the source
            // size.
            BufferedImage resizedImage = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = resizedImage.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(croppedImage, 0, 0, 128, 128, null);
            g.dispose();
            
            Path packPath = WorkspaceManager.getInstance().getPackPath(this.existingPack);
            Path iconPath = packPath.resolve("icon.png");
            // Replaces any icon.png already in the pack folder.
            ImageIO.write(resizedImage, "PNG", iconPath.toFile());
            
            this.iconStatus = "simupack.gui.workspace.metadata.icon_success";
            SimuPackMod.LOGGER.info("Icon saved to: {}", iconPath);
            
        } catch (Exception e) {
            SimuPackMod.LOGGER.error("Failed to process icon", e);
            this.iconStatus = "simupack.gui.workspace.metadata.icon_failed";
        }
    }
    
    private void doConfirm() {
        saveAndContinue();
    }
    
    /**
     * Reads the boxes directly, so it needs a completed layout; unlike the temp fields, values are
     * trimmed before they are stored.
     */
    private void saveAndContinue() {
        String packName = packNameBox.m_94155_().trim();
        String packId = packIdBox.m_94155_().trim();
        String version = versionBox.m_94155_().trim();
        String description = descriptionBox.m_94155_().trim();
        String author = authorBox.m_94155_().trim();
        
        WorkspacePack pack;
        // Edit mode: the id is left alone, the four other fields are overwritten, and the metadata
        // is saved.
        if (this.existingPack != null) {
            this.existingPack.setPackName(packName);
            this.existingPack.setPackVersion(version);
            this.existingPack.setDescription(description);
            this.existingPack.setAuthor(author);
            WorkspaceManager.getInstance().savePackMetadata(this.existingPack);
            pack = this.existingPack;
        } else {
            // createPack takes no version, so the version is set afterwards and the metadata is
            // saved a second time to include it.
            pack = WorkspaceManager.getInstance().createPack(packId, packName, description, author);
            if (pack != null) {
                pack.setPackVersion(version);
                WorkspaceManager.getInstance().savePackMetadata(pack);
                // The icon can only be written now, because its target folder comes from the
                // pack's path.
                if (pendingIconFile != null) {
                    processAndSaveIconForPack(pack, pendingIconFile);
                }
            }
        }
        
        // If createPack returned null, nothing navigates and the user stays here with the typed
        // values intact.
        if (pack != null) {
            // Hands over this screen's own parent, not this screen.
            Minecraft.m_91087_().m_91152_(new PackBuildingsScreen(this.parent, pack));
        }
    }
    
    /**
     * Same crop, scale and write as processAndSaveIcon, but for a pack given by the caller and
     * with no status. A failure is only logged, and saveAndContinue still opens the building
     * screen.
     */
    private void processAndSaveIconForPack(WorkspacePack pack, File sourceFile) {
        try {
            BufferedImage originalImage = ImageIO.read(sourceFile);
            // An unreadable file is skipped silently, and the pack is left without an icon.
            if (originalImage == null) return;
            
            int width = originalImage.getWidth();
            int height = originalImage.getHeight();
            int size = Math.min(width, height);
            int x = (width - size) / 2;
            int y = (height - size) / 2;
            
            BufferedImage croppedImage = originalImage.getSubimage(x, y, size, size);
            
            BufferedImage resizedImage = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = resizedImage.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(croppedImage, 0, 0, 128, 128, null);
            g.dispose();
            
            Path packPath = WorkspaceManager.getInstance().getPackPath(pack);
            Path iconPath = packPath.resolve("icon.png");
            ImageIO.write(resizedImage, "PNG", iconPath.toFile());
            SimuPackMod.LOGGER.info("Icon saved to: {}", iconPath);
            
        } catch (Exception e) {
            SimuPackMod.LOGGER.error("Failed to process icon", e);
        }
    }
    
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order: background, widgets, title, confirm tooltip, then labels, which sit to the
        // left of the widgets.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 15, 0xFFFFFF);
        
        // Shown only while Confirm is disabled and the pointer is inside it; the right and bottom
        // edges count as outside.
        if (confirmButtonTooltip != null && !confirmButton.f_93623_) {
            int btnX = confirmButton.m_252754_();
            int btnY = confirmButton.m_252907_();
            int btnWidth = confirmButton.m_5711_();
            int btnHeight = confirmButton.m_93694_();
            if (mouseX >= btnX && mouseX < btnX + btnWidth && mouseY >= btnY && mouseY < btnY + btnHeight) {
                graphics.m_280557_(this.f_96547_, Component.m_237113_(confirmButtonTooltip), mouseX, mouseY);
            }
        }
        
        // Repeats the layout arithmetic so each label lines up with the box built for its row.
        int totalWidth = LABEL_WIDTH + 10 + FIELD_WIDTH;
        int startX = (this.f_96543_ - totalWidth) / 2;
        int labelX = startX;
        int fieldX = startX + LABEL_WIDTH + 10;
        int rowCount = 6;
        int contentHeight = ROW_SPACING * rowCount;
        int buttonAreaHeight = 45;
        int topMargin = 30;
        int availableHeight = this.f_96544_ - topMargin - buttonAreaHeight;
        int startY = topMargin + Math.max(2, (availableHeight - contentHeight) / 2);
        // Label text sits 6 pixels below the top of its 20-pixel row.
        int labelY = startY + 6;
        
        graphics.m_280430_(this.f_96547_, Component.m_237115_("simupack.gui.workspace.metadata.pack_name"), 
            labelX, labelY, 0xAAAAAA);
        startY += ROW_SPACING;
        
        labelY = startY + 6;
        graphics.m_280430_(this.f_96547_, Component.m_237115_("simupack.gui.workspace.metadata.pack_id"), 
            labelX, labelY, 0xAAAAAA);
        // Drawn 22 pixels below the id row's top, just under its 20-pixel box, in red.
        if (packIdLocked) {
            graphics.m_280430_(this.f_96547_, Component.m_237115_("simupack.gui.workspace.metadata.pack_id_locked"), 
                fieldX, startY + 22, 0xFF5555);
        }
        startY += ROW_SPACING;
        
        labelY = startY + 6;
        graphics.m_280430_(this.f_96547_, Component.m_237115_("simupack.gui.workspace.metadata.version"), 
            labelX, labelY, 0xAAAAAA);
        startY += ROW_SPACING;
        
        labelY = startY + 6;
        graphics.m_280430_(this.f_96547_, Component.m_237115_("simupack.gui.workspace.metadata.description"), 
            labelX, labelY, 0xAAAAAA);
        startY += ROW_SPACING;
        
        labelY = startY + 6;
        graphics.m_280430_(this.f_96547_, Component.m_237115_("simupack.gui.workspace.metadata.author"), 
            labelX, labelY, 0xAAAAAA);
        startY += ROW_SPACING;
        
        labelY = startY + 6;
        graphics.m_280430_(this.f_96547_, Component.m_237115_("simupack.gui.workspace.metadata.icon"), 
            labelX, labelY, 0xAAAAAA);
        
        // Only edit mode can have a status. Keys containing "success" are green, "failed" or
        // "invalid" red, and anything else yellow.
        if (this.existingPack != null && this.iconStatus != null) {
            int statusColor = this.iconStatus.contains("success") ? 0x55FF55 : 
                             this.iconStatus.contains("failed") || this.iconStatus.contains("invalid") ? 0xFF5555 : 0xFFFF55;
            graphics.m_280430_(this.f_96547_, Component.m_237115_(this.iconStatus), fieldX, startY + 25, statusColor);
        }
    }
    
    /**
     * m_94120_ is passed to each box, then the checks rerun, so Confirm follows the typing without
     * any per-box listener.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        if (packNameBox != null) packNameBox.m_94120_();
        if (packIdBox != null) packIdBox.m_94120_();
        if (versionBox != null) versionBox.m_94120_();
        if (descriptionBox != null) descriptionBox.m_94120_();
        if (authorBox != null) authorBox.m_94120_();
        updateConfirmButtonState();
    }
    
    /**
     * Returns to the parent without saving, the same as Cancel.
     */
    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(this.parent);
    }
    
    /**
     * Drop target for the icon: it reacts only to dropped paths and its Cancel button, and
     * forwards the callback untouched.
     */
    public static class IconDragScreen extends Screen {
        private final PackMetadataScreen parentScreen;
        private final Consumer<File> callback;
        private Button cancelButton;
        private boolean isDragging = false;
        
        public IconDragScreen(PackMetadataScreen parent, Consumer<File> callback) {
            super(Component.m_237115_("simupack.gui.workspace.metadata.drag_icon_title"));
            this.parentScreen = parent;
            this.callback = callback;
        }
        
        @Override
        protected void m_7856_() {
            super.m_7856_();
            
            // Goes back to the metadata screen without calling the callback, so nothing pending or
            // saved changes.
            this.cancelButton = Button.m_253074_(
                Component.m_237115_("simupack.gui.workspace.cancel"), 
                btn -> Minecraft.m_91087_().m_91152_(parentScreen)
            ).m_252794_(this.f_96543_ / 2 - 50, this.f_96544_ - 40).m_253046_(100, 20).m_253136_();
            this.m_142416_(this.cancelButton);
        }
        
        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            this.m_280273_(graphics);
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            
            // A 300×200 box centred and raised 20 pixels. On a 427×240 screen it spans x 63–363
            // and y 0–200.
            int centerX = this.f_96543_ / 2;
            int centerY = this.f_96544_ / 2;
            int boxWidth = 300;
            int boxHeight = 200;
            int boxX = centerX - boxWidth / 2;
            int boxY = centerY - boxHeight / 2 - 20;
            
            int bgColor = this.isDragging ? 0x55444444 : 0x33000000;
            graphics.m_280509_(boxX, boxY, boxX + boxWidth, boxY + boxHeight, bgColor);
            graphics.m_280637_(boxX, boxY, boxWidth, boxHeight, this.isDragging ? 0xFF55FF55 : 0xFF888888);
            
            int boxCenterX = boxX + boxWidth / 2;
            int boxCenterY = boxY + boxHeight / 2;
            
            String hint = Component.m_237115_("simupack.gui.workspace.metadata.drag_hint").getString();
            int hintWidth = this.f_96547_.m_92895_(hint);
            // Hint centred a little above the box's middle and the format line below it; both are
            // centred by measuring their width in the font.
            graphics.m_280488_(this.f_96547_, hint, boxCenterX - hintWidth / 2, boxCenterY - this.f_96547_.f_92710_ / 2 - 5, 0xFFFFFF);
            
            String formats = Component.m_237115_("simupack.gui.workspace.metadata.icon_formats").getString();
            int formatsWidth = this.f_96547_.m_92895_(formats);
            graphics.m_280488_(this.f_96547_, formats, boxCenterX - formatsWidth / 2, boxCenterY + this.f_96547_.f_92710_ / 2 + 10, 0x888888);
        }
        
        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        
        /**
         * Only the first dropped path is used and any others are ignored. An empty list does
         * nothing.
         */
        @Override
        public void m_7400_(List<Path> paths) {
            if (paths.isEmpty()) return;
            
            Path path = paths.get(0);
            // Lowercased so ".PNG" or ".JPG" pass. Any other extension is ignored with no message,
            // and the screen stays open.
            String name = path.getFileName().toString().toLowerCase();
            
            if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                // The metadata screen and its callback are passed through, so the crop screen
                // returns straight to the metadata screen, not here.
                Minecraft.m_91087_().m_91152_(new IconCropScreen(this.parentScreen, path.toFile(), this.callback));
            }
        }
    }
    
    /**
     * Lets the user slide a fixed square window over the dropped image, previewing it live, and
     * saves the chosen square as a 128×128 PNG.
     */
    public static class IconCropScreen extends Screen {
        private final PackMetadataScreen parentScreen;
        private final File sourceFile;
        private final Consumer<File> callback;
        
        private Button confirmButton;
        private Button cancelButton;
        
        private BufferedImage originalImage;
        private DynamicTexture previewTexture;
        private ResourceLocation textureLocation;
        
        /**
         * Crop square in source-image pixels. Its size is fixed at the shorter side, so dragging
         * only changes its position.
         */
        private int cropX, cropY, cropSize;
        private boolean isDragging = false;
        private int dragStartX, dragStartY;
        /**
         * Fractions of a pixel left over from earlier drag events.
         */
        private double dragRemainderX, dragRemainderY;
        
        /**
         * Screen rectangle where the preview is drawn, set in the layout step.
         */
        private int previewX, previewY, previewSize;
        
        public IconCropScreen(PackMetadataScreen parent, File sourceFile, Consumer<File> callback) {
            super(Component.m_237115_("simupack.gui.workspace.metadata.crop_icon_title"));
            this.parentScreen = parent;
            this.sourceFile = sourceFile;
            this.callback = callback;
        }
        
        @Override
        protected void m_7856_() {
            super.m_7856_();
            
            // If ImageIO.read returns null, the crop stays zero and no preview is made, but the
            // buttons are still built. A thrown exception leaves the screen instead.
            try {
                this.originalImage = ImageIO.read(sourceFile);
                if (this.originalImage != null) {
                    int imgWidth = this.originalImage.getWidth();
                    int imgHeight = this.originalImage.getHeight();
                    // The starting crop is the largest centred square: 400×300 gives size 300 at
                    // (50, 0).
                    this.cropSize = Math.min(imgWidth, imgHeight);
                    this.cropX = (imgWidth - cropSize) / 2;
                    this.cropY = (imgHeight - cropSize) / 2;
                    
                    updatePreview();
                }
            } catch (Exception e) {
                SimuPackMod.LOGGER.error("Failed to load image", e);
                // Returns at once, because the screen has already been replaced and building
                // buttons would be pointless.
                Minecraft.m_91087_().m_91152_(parentScreen);
                return;
            }
            
            int centerX = this.f_96543_ / 2;
            this.confirmButton = Button.m_253074_(
                Component.m_237115_("simupack.gui.workspace.confirm"), 
                btn -> saveCroppedIcon()
            ).m_252794_(centerX - 105, this.f_96544_ - 40).m_253046_(100, 20).m_253136_();
            
            // Cancel leaves as Escape does, closing the preview texture.
            this.cancelButton = Button.m_253074_(
                Component.m_237115_("simupack.gui.workspace.cancel"), 
                btn -> m_7379_()
            ).m_252794_(centerX + 5, this.f_96544_ - 40).m_253046_(100, 20).m_253136_();
            
            this.m_142416_(confirmButton);
            this.m_142416_(cancelButton);
            
            // On a 427×240 screen: min(387, 120) = 120, so the preview spans x 153–273 and y
            // 50–170, above the hint at 180 and the buttons at 200.
            this.previewSize = Math.min(this.f_96543_ - 40, this.f_96544_ - 120);
            this.previewX = centerX - previewSize / 2;
            this.previewY = 50;
        }
        
        /**
         * Rebuilds the 128×128 preview texture from the current crop; every drag step calls it.
         */
        private void updatePreview() {
            if (originalImage == null) return;
            
            BufferedImage cropped = originalImage.getSubimage(cropX, cropY, cropSize, cropSize);
            
            int previewImgSize = 128;
            BufferedImage resized = new BufferedImage(previewImgSize, previewImgSize, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = resized.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(cropped, 0, 0, previewImgSize, previewImgSize, null);
            g.dispose();
            
            NativeImage nativeImage = new NativeImage(previewImgSize, previewImgSize, false);
            for (int y = 0; y < previewImgSize; y++) {
                for (int x = 0; x < previewImgSize; x++) {
                    // For example, 0xFF112233 in ARGB becomes 0xFF332211.
                    int argb = resized.getRGB(x, y);
                    // NativeImage stores pixels as ABGR, so swap the red and blue channels
                    int abgr = (argb & 0xFF000000) | 
                              ((argb & 0x00FF0000) >> 16) | 
                              (argb & 0x0000FF00) | 
                              ((argb & 0x000000FF) << 16);
                    nativeImage.m_84988_(x, y, abgr);
                }
            }
            
            // The previous texture is closed before it is replaced, so dragging does not pile up
            // undisposed textures.
            if (previewTexture != null) {
                previewTexture.close();
            }
            previewTexture = new DynamicTexture(nativeImage);
            previewTexture.m_117985_();
            if (textureLocation == null) {
                textureLocation = Minecraft.m_91087_().m_91097_().m_118490_("simupack/icon_preview", previewTexture);
            } else {
                // Registered again under the same location, the new preview replaces the old
                // entry instead of adding one per drag step.
                Minecraft.m_91087_().m_91097_().m_118495_(textureLocation, previewTexture);
            }
        }
        
        /**
         * Produces the same 128×128 bilinear scale as the preview, writes it to a temp file and
         * hands the file to the callback. On failure it only logs and the screen stays open.
         */
        private void saveCroppedIcon() {
            try {
                BufferedImage cropped = originalImage.getSubimage(cropX, cropY, cropSize, cropSize);
                
                BufferedImage resized = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = resized.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(cropped, 0, 0, 128, 128, null);
                g.dispose();
                
                // createTempFile makes a new uniquely named file in the system temp folder on
                // every call.
                File tempFile = File.createTempFile("icon", ".png");
                ImageIO.write(resized, "PNG", tempFile);
                
                // The callback runs before switching back, so the parent's pending file or saved
                // icon and its button label are already updated when it reappears. Leaving goes
                // through m_7379_, which closes the preview texture.
                callback.accept(tempFile);
                m_7379_();
                
            } catch (Exception e) {
                SimuPackMod.LOGGER.error("Failed to save icon", e);
            }
        }
        
        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            this.m_280273_(graphics);
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            
            graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);
            
            // textureLocation is null when the image did not load; then only the title and hint
            // are drawn.
            if (textureLocation != null) {
                RenderSystem.setShaderTexture(0, textureLocation);
                // The whole 128-pixel preview is stretched to fill the previewSize square, then
                // outlined in green.
                graphics.m_280163_(textureLocation, previewX, previewY, 0.0F, 0.0F, previewSize, previewSize, previewSize, previewSize);
                
                graphics.m_280637_(previewX, previewY, previewSize, previewSize, 0xFF55FF55);
            }
            
            String hint = Component.m_237115_("simupack.gui.workspace.metadata.crop_hint").getString();
            // The hint sits 20 pixels above the buttons, which are at height minus 40.
            graphics.m_280137_(this.f_96547_, hint, this.f_96543_ / 2, this.f_96544_ - 60, 0xAAAAAA);
        }
        
        /**
         * Moves the crop window in the same direction as the pointer, wherever the pointer is, and
         * always reports the event as handled.
         */
        @Override
        public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
            if (originalImage != null) {
                // Drag deltas in screen pixels are applied directly as image pixels. The part
                // below a whole pixel is carried to the next event, so slow drags add up.
                dragRemainderX += dragX;
                dragRemainderY += dragY;
                // Three drags of 0.4 leave the remainder at 0.4, 0.8, then 1.2; only the third
                // moves the crop, by 1, and 0.2 carries over. Casting truncates toward zero, so
                // -1.2 moves by -1 and keeps -0.2.
                int newCropX = cropX + (int)dragRemainderX;
                int newCropY = cropY + (int)dragRemainderY;
                dragRemainderX -= (int)dragRemainderX;
                dragRemainderY -= (int)dragRemainderY;
                
                // Keeps the square inside the image: for 400×300 with size 300, cropX stays within
                // 0–100 and cropY at 0. A square image cannot move at all.
                newCropX = Math.max(0, Math.min(originalImage.getWidth() - cropSize, newCropX));
                newCropY = Math.max(0, Math.min(originalImage.getHeight() - cropSize, newCropY));
                
                cropX = newCropX;
                cropY = newCropY;
                updatePreview();
            }
            return true;
        }
        
        /**
         * Every exit from the crop screen passes through here: the preview texture is closed, then
         * the metadata screen is shown, skipping the drop screen.
         */
        @Override
        public void m_7379_() {
            if (previewTexture != null) {
                previewTexture.close();
            }
            Minecraft.m_91087_().m_91152_(parentScreen);
        }
    }
}
