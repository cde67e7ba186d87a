/*
 * Browses the vanilla buildings reported by PackManager in a filtered, scrollable list beside a
 * preview panel, and lets the user enable or disable buildings in bulk. m_7856_ computes the
 * layout and rebuilds the toolbar and buttons. refreshBuildings and updateEntries turn the full
 * building list into the visible entries. The mouse overrides select entries, drive the scrollbar
 * and move the preview camera, and they share the layout and scroll fields with the drawing code.
 * The building clicked most recently picks what the preview panel loads through the shared
 * PreviewManager. Toggling runs off the render thread, and each flag change is handed back through
 * Minecraft.execute.
 */
package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.data.VanillaBuildingInfo;
import com.welnedor.simupack.manager.PackManager;
import com.welnedor.simupack.preview.PreviewManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;

import org.lwjgl.opengl.GL11;

/**
 * Holds the state for one screen instance and draws everything straight from its fields, so layout
 * values from m_7856_ must exist before any drawing or hit test reads them.
 */
public class VanillaBuildingsScreen extends Screen {
    private final Screen parent;
    /**
     * Unfiltered result of the last refreshBuildings call; the header statistics count this list,
     * not the filtered one.
     */
    private List<VanillaBuildingInfo> buildings = new ArrayList<>();
    /**
     * Filtered view that the list draws and that click indices point into; it is rebuilt by
     * updateEntries whenever the search, category or source list changes.
     */
    private List<BuildingEntry> buildingEntries = new ArrayList<>();
    /**
     * Set of buildings marked in the list; the context menu and the toggle act on every member of
     * it.
     */
    private Set<VanillaBuildingInfo> selectedBuildings = new HashSet<>();
    /**
     * Drives the preview panel and is cleared only when its own entry is unselected, so clearing
     * the whole selection leaves the preview showing.
     */
    private VanillaBuildingInfo lastSelectedBuilding = null;
    
    // Context menu for selected buildings
    private boolean contextMenuVisible = false;
    /**
     * Mouse position of the right click that opened the menu; drawing and hit testing clamp it the
     * same way so they agree.
     */
    private int contextMenuX = 0;
    private int contextMenuY = 0;
    
    // Layout
    private int listX, listY, listWidth, listHeight;
    /**
     * Row height in pixels; listHeight / entryHeight, rounded down, gives how many rows fit, and
     * that count appears in every scroll calculation.
     */
    private int entryHeight = 24;
    /**
     * Index of the first filtered entry drawn at the top of the list, kept between 0 and entries
     * minus visible rows.
     */
    private int scrollOffset = 0;
    private static final int SCROLLBAR_WIDTH = 6;
    /**
     * Set by a press on the scrollbar and cleared on any release, so a drag keeps scrolling even
     * when the pointer leaves the bar.
     */
    private boolean isDraggingScrollbar = false;
    /**
     * Top of the scrollbar handle as computed by the last renderScrollbar call.
     */
    private int scrollbarY;
    
    // Toggle button size
    private static final int MENU_WIDTH = 100;
    private static final int MENU_HEIGHT = 24;
    
    // Category filter
    private static final String[] CATEGORIES = {"all", "residential", "commercial", "industry", "other"};
    /**
     * Must be one of CATEGORIES, or "all" for no filter; cycleCategory steps through them in array
     * order.
     */
    private String selectedCategory = "all";
    private Button categoryButton;
    
    // Search box
    private EditBox searchBox;
    /**
     * Lowercased, trimmed copy of the search text; empty means no search filter.
     */
    private String searchQuery = "";
    
    /**
     * Share of the width left after the 60 pixels of margins and gap that goes to the list; the
     * preview panel takes the rest.
     */
    private static final float LIST_WIDTH_RATIO = 0.6f;
    
    // Preview panel
    private int previewX, previewY, previewWidth, previewHeight;
    /**
     * Square preview region written by renderPreviewPanel and read by the hover test, so hit tests
     * use the square from the last draw that had a selection.
     */
    private int previewAreaLeft, previewAreaTop, previewAreaSize;
    /**
     * PreviewManager.getInstance() returns the same manager for every screen instance, so load
     * state and camera carry over between openings.
     */
    private PreviewManager previewManager;
    /**
     * Full id of the building whose preview was last requested; null forces a new request on the
     * next draw with a selection.
     */
    private String currentPreviewBuildingId = null;
    
    // Mouse tracking for preview interaction
    private boolean isMouseOverPreview = false;
    /**
     * Orbit and pan are exclusive per drag: the press sets one of them, depending on shift, and a
     * release clears both.
     */
    private boolean isOrbitingPreview = false;
    private boolean isPanningPreview = false;
    /**
     * Pointer position at the previous drag step; camera moves use the difference from it rather
     * than the drag deltas passed in.
     */
    private double lastMouseX, lastMouseY;
    
    /**
     * Keeps the parent screen so that m_7379_ can return to it.
     */
    public VanillaBuildingsScreen(Screen parent) {
        super(Component.m_237115_("simupack.gui.vanilla_buildings.title"));
        this.parent = parent;
        // Initialize the preview manager
        this.previewManager = PreviewManager.getInstance();
        // A null framebuffer is taken as the sign that the shared manager has not been set up yet,
        // so init runs only once across screen instances.
        if (previewManager.getFramebuffer() == null) {
            previewManager.init();
        }
    }
    
    /**
     * Recomputes the layout from the current screen size, reloads the buildings and recreates the
     * widgets; the fields must be assigned before refreshBuildings, whose scroll clamp reads
     * listHeight. For a 400x240 screen, listWidth = (int)(340 * 0.6) = 204 and listHeight = 125,
     * so previewX = 244 and previewWidth = 136.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // Calculate layout with 60-40 ratio
        listX = 20;
        listY = 75;
        // Subtracting 60 reserves the 20-pixel left margin, the 20-pixel gap and the 20-pixel
        // right margin before the split.
        listWidth = (int)((f_96543_ - 60) * LIST_WIDTH_RATIO); // 60% of available space
        listHeight = f_96544_ - 115;
        
        // Calculate preview panel layout
        previewX = listX + listWidth + 20;
        // The list and the preview share the same top and height, so both panels line up.
        previewY = 75;
        previewWidth = f_96543_ - previewX - 20;
        previewHeight = f_96544_ - 115;
        
        // Each layout pass reloads the list and clears the selection and the context menu.
        refreshBuildings();
        
        int buttonWidth = 80;
        int buttonSpacing = 10;
        int centerX = f_96543_ / 2;
        int buttonY = f_96544_ - 30;
        
        // Back button
        Button backButton = Button.m_253074_(
            Component.m_237115_("simupack.gui.workspace.back"),
            b -> m_7379_()
        ).m_252794_(centerX - buttonWidth - buttonSpacing/2, buttonY).m_253046_(buttonWidth, 20).m_253136_();
        // Both bottom buttons are buttonWidth wide and sit buttonSpacing apart, centred on
        // centerX.
        m_142416_(backButton);
        
        // Refresh button
        Button refreshButton = Button.m_253074_(
            Component.m_237115_("simupack.gui.workspace.refresh"),
            b -> refreshBuildings()
        ).m_252794_(centerX + buttonSpacing/2, buttonY).m_253046_(buttonWidth, 20).m_253136_();
        m_142416_(refreshButton);
        
        // Search box and category filter in the same row
        int toolbarY = 45;
        int toolbarHeight = 24;
        int toolbarSpacing = 10;
        
        // Search box
        int searchBoxWidth = 140;
        // A rebuilt box shows the text that still filters the list.
        String typedQuery = searchBox != null ? searchBox.m_94155_() : "";
        // The box is recreated on every layout pass, so the old one is read first to keep its
        // text.
        searchBox = new EditBox(f_96547_, listX, toolbarY, searchBoxWidth, toolbarHeight, Component.m_237113_(""));
        searchBox.m_94199_(50); // Max characters
        // The text is restored before the change callback is attached; searchQuery still holds the
        // matching filter from before.
        searchBox.m_94144_(typedQuery);
        // Every edit resets the scroll to the top and refilters the list.
        searchBox.m_94151_(this::onSearchChanged);
        searchBox.m_257771_(Component.m_237115_("simupack.gui.workspace.buildings.search"));
        m_142416_(searchBox);
        
        // Category filter
        int categoryButtonWidth = 90;
        categoryButton = Button.m_253074_(
            getCategoryDisplayName(selectedCategory),
            b -> cycleCategory()
        ).m_252794_(listX + searchBoxWidth + toolbarSpacing, toolbarY)
         .m_253046_(categoryButtonWidth, toolbarHeight)
         .m_253136_();
        m_142416_(categoryButton);
    }
    
    /**
     * Matching is case-insensitive because both the query and the compared names are lowercased.
     */
    private void onSearchChanged(String query) {
        searchQuery = query.toLowerCase().trim();
        scrollOffset = 0;
        updateEntries();
    }
    
    /**
     * Steps to the next category and wraps around: "other" is at index 4, so (4 + 1) % 5 = 0 gives
     * "all". A value not in CATEGORIES gives indexOf -1, which also leads to "all".
     */
    private void cycleCategory() {
        int currentIndex = Arrays.asList(CATEGORIES).indexOf(selectedCategory);
        // The modulo makes the last category wrap back to the first.
        int nextIndex = (currentIndex + 1) % CATEGORIES.length;
        selectedCategory = CATEGORIES[nextIndex];
        categoryButton.m_93666_(getCategoryDisplayName(selectedCategory));
        scrollOffset = 0;
        updateEntries();
    }
    
    private Component getCategoryDisplayName(String category) {
        return Component.m_237115_("simupack.gui.workspace.buildings.category." + category);
    }
    
    /**
     * Reloads the source list from PackManager and drops the selection and the menu, because the
     * old building objects may no longer be in the new list.
     */
    private void refreshBuildings() {
        buildings = PackManager.getInstance().getVanillaBuildings();
        selectedBuildings.clear();
        contextMenuVisible = false;
        updateEntries();
    }
    
    /**
     * Rebuilds the filtered entries, keeping a building only when both the category and the search
     * match, in the order PackManager returned them.
     */
    private void updateEntries() {
        buildingEntries.clear();
        
        int index = 0;
        // A building passes the search when the query occurs in its name or its id.
        for (VanillaBuildingInfo building : buildings) {
            // Category filter
            boolean categoryMatch = selectedCategory.equals("all") || 
                                  building.getCategory().equals(selectedCategory);
            
            // Search filter
            boolean searchMatch = searchQuery.isEmpty() || 
                                building.getBuildingName().toLowerCase().contains(searchQuery) ||
                                building.getBuildingId().toLowerCase().contains(searchQuery);
                                
            if (categoryMatch && searchMatch) {
                // The index counts only kept entries, so it matches the position in
                // buildingEntries.
                buildingEntries.add(new BuildingEntry(building, index++));
            }
        }
        // A shorter list or a taller view leaves less to scroll, so the offset is kept within it.
        scrollOffset = Math.max(0, Math.min(scrollOffset, buildingEntries.size() - listHeight / entryHeight));
    }
    
    /**
     * Draws the screen in layers: background, title and statistics, the widgets, the list, the
     * preview panel, the 3D preview and last the context menu, so the menu sits above everything
     * else.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn first so every later layer paints on top of it.
        m_280273_(graphics);
        
        // Title
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 15, 0xFFFFFF);
        
        // Statistics
        int totalBuildings = buildings.size();
        // The counts cover every loaded building, whatever the current filters are.
        long disabledCount = buildings.stream().filter(VanillaBuildingInfo::isDisabled).count();
        String stats = String.format("Total: %d | Disabled: %d", totalBuildings, disabledCount);
        graphics.m_280137_(f_96547_, stats, f_96543_ / 2, 28, 0xAAAAAA);
        
        // Render widgets (including search box and category button)
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        
        // Building list
        renderBuildingList(graphics, mouseX, mouseY);
        
        // Update hover state for preview
        updatePreviewHoverState(mouseX, mouseY);
        
        // Render preview panel
        renderPreviewPanel(graphics, mouseX, mouseY, partialTick);
        
        // Render the 3D preview if ready
        if (previewManager.getLoadState() == PreviewManager.PreviewLoadState.READY) {
            // Called only in the READY state, after the panel has already been drawn for this
            // pass.
            previewManager.renderPreview(partialTick);
        }
        
        // Context menu
        if (contextMenuVisible && !selectedBuildings.isEmpty()) {
            // The menu is hidden while the selection is empty, even if the visible flag is still
            // set.
            renderContextMenu(graphics, mouseX, mouseY);
        }
    }
    
    /**
     * Uses the square stored by the previous renderPreviewPanel call, because the hover test runs
     * before the panel is drawn again.
     */
    private void updatePreviewHoverState(int mouseX, int mouseY) {
        isMouseOverPreview = mouseX >= previewAreaLeft && 
                           mouseX < previewAreaLeft + previewAreaSize &&
                           mouseY >= previewAreaTop && 
                           mouseY < previewAreaTop + previewAreaSize;
    }
    
    /**
     * With a building chosen, draws its name and author, fits a square preview area below a
     * 40-pixel header, requests a new preview when the building changes and draws whatever the
     * load state allows. Without one, it shows a centred placeholder and forgets the last request.
     */
    private void renderPreviewPanel(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Show the most recently selected building
        VanillaBuildingInfo selectedBuilding = lastSelectedBuilding;
        
        // Building info
        if (selectedBuilding != null) {
            int infoX = previewX + 10;
            int infoY = previewY + 10;
            
            // Name
            String name = selectedBuilding.getBuildingName();
            graphics.m_280488_(f_96547_, name, infoX, infoY, 0xFFFFFF);
            infoY += 12;
            
            // Author
            String author = "by " + selectedBuilding.getAuthor();
            graphics.m_280488_(f_96547_, author, infoX, infoY, 0xAAAAAA);
            
            // Calculate preview area dimensions
            int headerHeight = 40;
            // The area for the square is the panel height minus the header and a 10-pixel bottom
            // margin.
            int previewAreaMaxHeight = previewHeight - headerHeight - 10;
            
            // Make preview area square and fill available space
            int previewSize = Math.min(previewWidth - 20, previewAreaMaxHeight);
            // With the 400x240 layout, previewAreaMaxHeight = 125 - 50 = 75 and previewSize =
            // min(136 - 20, 75) = 75, so the square is centred at (312, 152).
            int previewCenterX = previewX + previewWidth / 2;
            // The centre is placed below the header, in the middle of the remaining height.
            int previewCenterY = previewY + headerHeight + previewAreaMaxHeight / 2;
            
            // Store the preview area dimensions
            previewAreaLeft = previewCenterX - previewSize / 2;
            // Continuing the example, left = 312 - 37 = 275 and top = 152 - 37 = 115, because
            // integer halving drops the odd pixel.
            previewAreaTop = previewCenterY - previewSize / 2;
            // These three fields are the only link between drawing and the hover, press and scroll
            // checks on the preview.
            previewAreaSize = previewSize;
            
            // Load preview if building selection changed
            if (currentPreviewBuildingId == null || 
                !currentPreviewBuildingId.equals(selectedBuilding.getFullId())) {
                // The id is recorded before the request, so the request is made only once per
                // change of building, not on every draw.
                currentPreviewBuildingId = selectedBuilding.getFullId();
                // Hands the building to the shared manager; the load state read below reports how
                // far that request has got.
                previewManager.previewVanillaBuilding(selectedBuilding);
            }
            
            // Always render the preview area, regardless of state
            PreviewManager.PreviewLoadState loadState = previewManager.getLoadState();
            
            // IDLE and LOADING both show the loading text, READY shows the texture and ERROR shows
            // the error text.
            switch (loadState) {
                case IDLE:
                case LOADING:
                    // Draw loading text
                    drawLoadingText(graphics, previewAreaLeft, previewAreaTop, previewSize);
                    break;
                    
                case READY:
                    // Render the preview texture
                    renderPreviewTexture(graphics, previewAreaLeft, previewAreaTop, previewSize);
                    break;
                    
                case ERROR:
                    // Draw error text
                    drawErrorText(graphics, previewAreaLeft, previewAreaTop, previewSize);
                    break;
            }
        } else {
            // Clear preview when no building is selected
            currentPreviewBuildingId = null;
            
            // No selection message
            String text = Component.m_237115_("simupack.gui.workspace.buildings.preview.empty").getString();
            // Measured so the message can be centred horizontally in the panel.
            int textWidth = f_96547_.m_92895_(text);
            // The placeholder is centred across the full preview panel, not inside the square.
            graphics.m_280488_(f_96547_, text, previewX + (previewWidth - textWidth) / 2, 
                             previewY + previewHeight / 2, 0xFF888888);
        }
    }
    
    /**
     * Centres the loading text both ways inside the square whose top-left corner is (x, y) and
     * whose side is size.
     */
    private void drawLoadingText(GuiGraphics graphics, int x, int y, int size) {
        String text = Component.m_237115_("simupack.gui.loading").getString();
        int textWidth = f_96547_.m_92895_(text);
        // The font's line height is used to centre the text vertically.
        int textHeight = f_96547_.f_92710_;
        graphics.m_280488_(f_96547_, text,
                         x + (size - textWidth) / 2,
                         y + (size - textHeight) / 2,
                         0xFFFFFF);
    }
    
    /**
     * Centred horizontally like the loading text, but its top edge sits at the vertical middle
     * instead of being centred on it.
     */
    private void drawErrorText(GuiGraphics graphics, int x, int y, int size) {
        String text = Component.m_237115_("simupack.gui.preview.error").getString();
        int textWidth = f_96547_.m_92895_(text);
        graphics.m_280488_(f_96547_, text,
                         x + (size - textWidth) / 2,
                         y + size / 2,
                         0xFF5555);
    }
    
    /**
     * Draws the manager's preview texture as a square quad at (x, y) with side size, and
     * afterwards puts back whatever 2D texture was bound before.
     */
    private void renderPreviewTexture(GuiGraphics graphics, int x, int y, int size) {
        int textureId = previewManager.getPreviewTexture();
        // A texture id of 0 names no OpenGL texture, so nothing is drawn in that case.
        if (textureId != 0) {
            // Backup current texture binding
            int[] lastTexture = new int[1];
            // Reads the current binding so that it can be restored once the quad has been drawn.
            GL11.glGetIntegerv(GL11.GL_TEXTURE_BINDING_2D, lastTexture);
            
            // Render the framebuffer texture in a quad
            RenderSystem.setShader(GameRenderer::m_172817_);
            // Texture unit 0 is pointed at the preview texture for the shader set above.
            RenderSystem.setShaderTexture(0, textureId);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            
            // Uses the shared Tesselator buffer, which is started here, filled with four vertices
            // and handed to BufferUploader right after.
            BufferBuilder bufferBuilder = Tesselator.m_85913_().m_85915_();
            // Each vertex carries a position and a texture coordinate, which matches the calls
            // below.
            bufferBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            
            // Draw the quad with proper UV coordinates
            bufferBuilder.m_5483_(x, y + size, 0).m_7421_(0.0f, 0.0f).m_5752_();
            // The bottom edge of the square gets v = 0 and the top edge gets v = 1, so the
            // texture's bottom-up OpenGL rows are drawn upright.
            bufferBuilder.m_5483_(x + size, y + size, 0).m_7421_(1.0f, 0.0f).m_5752_();
            // The vertices go bottom-left, bottom-right, top-right, top-left, forming one quad.
            bufferBuilder.m_5483_(x + size, y, 0).m_7421_(1.0f, 1.0f).m_5752_();
            // Closes the quad at the top-left corner.
            bufferBuilder.m_5483_(x, y, 0).m_7421_(0.0f, 1.0f).m_5752_();
            
            // Ends the buffer and draws it at once with the shader and texture set above.
            BufferUploader.m_231202_(bufferBuilder.m_231175_());
            
            // Restore previous texture binding
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, lastTexture[0]);
        }
    }
    
    /**
     * Draws the translucent list background, then only the rows that fit, starting at
     * scrollOffset, and a scrollbar when the entries overflow.
     */
    private void renderBuildingList(GuiGraphics graphics, int mouseX, int mouseY) {
        // List background
        graphics.m_280509_(listX, listY, listX + listWidth, listY + listHeight, 0x33000000);
        
        // Entries
        int visibleEntries = listHeight / entryHeight;
        // Row i is drawn at listY + (i - scrollOffset) * entryHeight, so the first visible entry
        // always sits at the top.
        int startIndex = scrollOffset;
        // Capped by the entry count, so a short list draws fewer rows than fit.
        int endIndex = Math.min(startIndex + visibleEntries, buildingEntries.size());
        
        // With 125 pixels of height, 125 / 24 = 5 rows fit, so scrollOffset 3 draws entries 3 to
        // 7.
        for (int i = startIndex; i < endIndex; i++) {
            BuildingEntry entry = buildingEntries.get(i);
            // Each entry does its own hover test against this y.
            int entryY = listY + (i - startIndex) * entryHeight;
            entry.render(graphics, entryY, mouseX, mouseY);
        }
        
        // Scrollbar
        if (buildingEntries.size() > visibleEntries) {
            // Called only when there are more entries than rows, so maxScroll inside is at least 1
            // and the division is safe.
            renderScrollbar(graphics, visibleEntries);
        }
    }
    
    /**
     * Sizes the handle by the share of entries that are visible, with at least 20 pixels, and
     * places it in proportion to scrollOffset.
     */
    private void renderScrollbar(GuiGraphics graphics, int visibleEntries) {
        // The same x formula is used by isMouseOverScrollbar, so the drawn bar and the clickable
        // bar match.
        int scrollbarX = listX + listWidth - SCROLLBAR_WIDTH - 2;  // Inset from the list edge
        // With 12 entries and 5 visible, the handle is max(20, 125 * 5 / 12) = 52 pixels tall.
        int scrollbarHeight = Math.max(20, listHeight * visibleEntries / buildingEntries.size());
        
        // Calculate scrollbar position based on scroll offset
        int maxScroll = buildingEntries.size() - visibleEntries;
        // With maxScroll 7 and scrollOffset 3, the handle top is 75 + 3 * 73 / 7 = 75 + 31 = 106;
        // offset 7 puts it flush with the bottom.
        scrollbarY = listY + (scrollOffset * (listHeight - scrollbarHeight) / maxScroll);
        
        // Scrollbar background
        graphics.m_280509_(scrollbarX, listY, scrollbarX + SCROLLBAR_WIDTH, listY + listHeight, 0x22000000);
        
        // Scrollbar handle
        graphics.m_280509_(scrollbarX, scrollbarY, scrollbarX + SCROLLBAR_WIDTH, scrollbarY + scrollbarHeight, 0xFF888888);
    }
    
    /**
     * Draws a one-item menu whose label follows the selection: "disable" if any selected building
     * is enabled, otherwise "enable", matching what toggleSelectedBuildings will do.
     */
    private void renderContextMenu(GuiGraphics graphics, int mouseX, int mouseY) {
        // Ensure menu doesn't go off screen
        int menuX = Math.min(contextMenuX, f_96543_ - MENU_WIDTH - 5);
        // Clamping keeps the menu on screen with a 5-pixel margin; with a width of 400, a click at
        // x = 350 puts the menu at 295.
        int menuY = Math.min(contextMenuY, f_96544_ - MENU_HEIGHT - 5);
        
        // Menu background
        graphics.m_280509_(menuX, menuY, menuX + MENU_WIDTH, menuY + MENU_HEIGHT, 0xFF333333);
        // Outline drawn over the filled background.
        graphics.m_280637_(menuX, menuY, MENU_WIDTH, MENU_HEIGHT, 0xFFFFFFFF);
        
        // Offer "disable" if any selected building is enabled
        boolean hasEnabled = selectedBuildings.stream().anyMatch(b -> !b.isDisabled());
        
        // Single toggle button with center-aligned text
        Component text = Component.m_237115_(hasEnabled ? "simupack.gui.disable" : "simupack.gui.enable");
        // The whole menu rectangle is the button, so hovering anywhere on it highlights the label.
        boolean isHovered = mouseX >= menuX && mouseX < menuX + MENU_WIDTH &&
                           mouseY >= menuY && mouseY < menuY + MENU_HEIGHT;
        
        // The label turns orange while the pointer is over the menu.
        int textColor = isHovered ? 0xFFFFAA00 : 0xFFFFFFFF;
        int textWidth = f_96547_.m_92852_(text);  // Use m_92852_ instead of m_92895_ for Component
        int textX = menuX + (MENU_WIDTH - textWidth) / 2;  // Center horizontally
        int textY = menuY + 8;  // Fixed vertical position
        
        graphics.m_280430_(f_96547_, text, textX, textY, textColor);
    }
    
    /**
     * Handles a press in priority order: an open menu, then the scrollbar, then the preview drag,
     * then the list; anything else falls through to the widgets. The scrollbar is checked before
     * the list because it lies inside the list's rectangle.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Handle context menu
        if (contextMenuVisible && button == 0) {
            // Uses the same clamp as renderContextMenu, so the click area matches the drawn menu.
            int menuX = Math.min(contextMenuX, f_96543_ - MENU_WIDTH - 5);
            int menuY = Math.min(contextMenuY, f_96544_ - MENU_HEIGHT - 5);
            
            // A left click inside the menu toggles every selected building.
            if (mouseX >= menuX && mouseX < menuX + MENU_WIDTH &&
                mouseY >= menuY && mouseY < menuY + MENU_HEIGHT) {
                
                // Single toggle for selected buildings
                toggleSelectedBuildings();
                
                // The menu closes after the toggle and the click is consumed.
                contextMenuVisible = false;
                return true;
            }
            
            // A left click outside the open menu only closes it and is consumed, so it selects
            // nothing and presses no widget.
            contextMenuVisible = false;
            // Other buttons are not caught here while the menu is open and go on to the checks
            // below.
            return true;
        }
        
        // Check scrollbar first
        if (isMouseOverScrollbar(mouseX, mouseY)) {
            // Jumps the scroll to the pressed spot right away and then follows the drag.
            isDraggingScrollbar = true;
            updateScrollFromMouse(mouseY);
            return true;
        }
        
        // Preview panel interaction
        if (isMouseOverPreview && button == 2) {
            // Check if shift key is held for panning
            if (Screen.m_96638_()) {
                // Button 2 with shift pans the camera, and without shift it orbits.
                isPanningPreview = true;
            } else {
                isOrbitingPreview = true;
            }
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        
        // Clear selection if clicking outside list and not on menu
        if (button == 0 && !isMouseOverList(mouseX, mouseY)) {
            // A left click anywhere outside the list, including on a widget, drops the selection
            // before the widgets get the click.
            selectedBuildings.clear();
            contextMenuVisible = false;
        }
        
        // Handle list clicks
        if (isMouseOverList(mouseX, mouseY)) {
            // Clicks inside the list are always consumed, even on empty space below the last
            // entry.
            handleListClick(mouseX, mouseY, button);
            return true;
        }
        
        // Lets the parent screen pass the click on to the widgets.
        return super.m_6375_(mouseX, mouseY, button);
    }
    
    /**
     * Moves the scrollbar or the preview camera while a drag started by the press handler is
     * active; the scrollbar wins if both flags are somehow set.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Scrollbar dragging ignores the x position, so the drag keeps working when the pointer
        // leaves the bar.
        if (isDraggingScrollbar) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        
        // Preview drag handling
        if (isOrbitingPreview && previewManager != null && previewManager.getCamera() != null) {
            // The step is measured from the last stored position and not taken from deltaX and
            // deltaY.
            double dx = mouseX - lastMouseX;
            double dy = mouseY - lastMouseY;
            // The third argument is passed as a fixed 1.0f scale.
            previewManager.getCamera().rotate((float)dx, (float)dy, 1.0f);
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        // Panning works the same as orbiting, apart from the camera call.
        if (isPanningPreview && previewManager != null && previewManager.getCamera() != null) {
            double dx = mouseX - lastMouseX;
            double dy = mouseY - lastMouseY;
            previewManager.getCamera().pan((float)dx, (float)dy, 1.0f);
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        
        // Lets the parent screen handle drags that none of the checks above claimed.
        return super.m_7979_(mouseX, mouseY, button, deltaX, deltaY);
    }
    
    /**
     * Any button release ends every drag mode at once, whichever button started it.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Resetting here means a later drag step will not move the scrollbar unless a new press
        // sets the flag again.
        isDraggingScrollbar = false;
        isOrbitingPreview = false;
        isPanningPreview = false;
        return super.m_6348_(mouseX, mouseY, button);
    }
    
    /**
     * The wheel scrolls the list when the pointer is over it and zooms the preview camera when it
     * is over the preview square.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The list is checked first, so it takes the wheel if the two areas ever overlap.
        if (isMouseOverList(mouseX, mouseY)) {
            // Uses the same row count as the drawing code so the scroll limit matches what is
            // shown.
            int visibleEntries = listHeight / entryHeight;
            int maxScroll = Math.max(0, buildingEntries.size() - visibleEntries);
            // The delta is cut to a whole number of rows, so a delta of 1.0 moves one row up and a
            // part step below 1 moves none; the result is clamped to 0..maxScroll.
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)delta));
            return true;
        }
        
        // Preview zoom handling
        if (isMouseOverPreview && previewManager != null && previewManager.getCamera() != null) {
            // Zoom passes the raw wheel delta with a fixed 1.0f scale.
            previewManager.getCamera().zoom((float) delta, 1.0f);
            return true;
        }
        
        // Wheel events outside both areas go to the parent screen.
        return super.m_6050_(mouseX, mouseY, delta);
    }
    
    /**
     * The bar can only be hit when it is shown, that is, when the entries outnumber the rows.
     */
    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        int visibleEntries = listHeight / entryHeight;
        // With no scrollbar drawn, the strip counts as part of the list.
        if (buildingEntries.size() <= visibleEntries) return false;
        
        int scrollbarX = listX + listWidth - SCROLLBAR_WIDTH - 2;
        return mouseX >= scrollbarX && mouseX < scrollbarX + SCROLLBAR_WIDTH &&
               mouseY >= listY && mouseY < listY + listHeight;
    }
    
    /**
     * Maps the pointer's y position to a scroll offset so that the centre of the handle follows
     * the pointer.
     */
    private void updateScrollFromMouse(double mouseY) {
        int visibleEntries = listHeight / entryHeight;
        int maxScroll = Math.max(0, buildingEntries.size() - visibleEntries);
        // Same handle height as renderScrollbar, so the mapping matches the drawn handle.
        int scrollbarHeight = Math.max(20, listHeight * visibleEntries / buildingEntries.size());
        
        // Convert mouse Y to scroll position with proper scaling
        double scrollableHeight = listHeight - scrollbarHeight;
        // Half the handle height is taken off so the handle's centre sits under the pointer.
        double mouseOffset = mouseY - listY - scrollbarHeight / 2.0;
        // With 73 scrollable pixels and a pointer at y 120, the offset is 120 - 75 - 26 = 19,
        // which gives a fraction of 0.26.
        double scrollPercentage = Math.max(0, Math.min(1, mouseOffset / scrollableHeight));
        // That fraction times maxScroll 7 is 1.82, which is cut to offset 1; positions above or
        // below the track clamp to 0 or maxScroll.
        scrollOffset = (int)(scrollPercentage * maxScroll);
    }
    
    /**
     * Covers the whole list rectangle, scrollbar strip included.
     */
    private boolean isMouseOverList(double mouseX, double mouseY) {
        return mouseX >= listX && mouseX < listX + listWidth &&
               mouseY >= listY && mouseY < listY + listHeight;
    }
    
    /**
     * Finds the entry under the pointer and applies the selection rules: a left click flips that
     * entry's membership, and a right click opens the menu.
     */
    private void handleListClick(double mouseX, double mouseY, int button) {
        // Coordinates are cut to whole pixels before the row is worked out.
        int relativeY = (int)mouseY - listY;
        // A click at y 130 with listY 75 falls in row 55 / 24 = 2; with scrollOffset 3 that is
        // entry 5.
        int index = scrollOffset + relativeY / entryHeight;
        
        // Clicks on empty rows past the last entry do nothing.
        if (index >= 0 && index < buildingEntries.size()) {
            BuildingEntry entry = buildingEntries.get(index);
            
            // A left click adds or removes one building without touching the rest, which allows
            // multi-selection.
            if (button == 0) { // Left click
                // A second left click on a selected entry unselects it.
                if (selectedBuildings.contains(entry.building)) {
                    selectedBuildings.remove(entry.building);
                    // The preview drops a building only when it is the one being unselected.
                    if (entry.building == lastSelectedBuilding) {
                        lastSelectedBuilding = null;
                    }
                } else {
                    selectedBuildings.add(entry.building);
                    lastSelectedBuilding = entry.building;
                }
                contextMenuVisible = false;
            } else if (button == 1) { // Right click
                // A right click on an unselected entry replaces the selection with it; on a
                // selected entry it keeps the group so that the menu acts on all of them.
                if (!selectedBuildings.contains(entry.building)) {
                    selectedBuildings.clear();
                    selectedBuildings.add(entry.building);
                    lastSelectedBuilding = entry.building;
                }
                // The menu is anchored where the right click happened.
                contextMenuVisible = true;
                contextMenuX = (int)mouseX;
                contextMenuY = (int)mouseY;
            }
        }
    }
    
    /**
     * Sets every selected building to one common state: if any is enabled, all become disabled,
     * otherwise all become enabled. Buildings already in that state are skipped.
     */
    private void toggleSelectedBuildings() {
        // Determine target state based on current selection
        boolean hasEnabled = selectedBuildings.stream().anyMatch(b -> !b.isDisabled());
        // For example, a selection with one enabled and two disabled buildings makes the target
        // "disabled", so only the enabled one is sent to PackManager.
        boolean targetDisabled = hasEnabled;  // If any enabled, disable all
        
        // The toggle runs off the render thread over a copy of the selection, so clicks on the
        // list meanwhile do not change it. Only the local disabled flag of buildings whose
        // PackManager call succeeded is changed, on the render thread that draws it.
        List<VanillaBuildingInfo> toToggle = new ArrayList<>(selectedBuildings);
        // runAsync without an executor runs on the common ForkJoinPool, so the loop does not hold
        // up drawing.
        CompletableFuture.runAsync(() -> {
            for (VanillaBuildingInfo building : toToggle) {
                // PackManager is called only for buildings whose state differs from the target.
                if (building.isDisabled() != targetDisabled) {
                    // The result decides whether the local flag changes, so a failed call leaves
                    // the building as it was.
                    boolean success = PackManager.getInstance().toggleVanillaBuilding(
                        building.getCategory(),
                        building.getBuildingId()
                    );
                    
                    // Each success is queued separately, so buildings whose call failed keep their
                    // old state and look unchanged in the list.
                    if (success) {
                        // The target value is set directly rather than flipped, so the local flag
                        // ends up equal to the target.
                        Minecraft.m_91087_().execute(() -> building.setDisabled(targetDisabled));
                    }
                }
            }
            
            // Clear selection after operation
            Minecraft.m_91087_().execute(() -> selectedBuildings.clear());
        });
    }
    
    /**
     * Releases the shared preview state before returning to the parent screen, so the next screen
     * to use PreviewManager starts without this building loaded.
     */
    @Override
    public void m_7379_() {
        // Clean up the preview before leaving
        if (previewManager != null) {
            // Both cleanups run before the switch, so nothing from this preview remains once the
            // parent is shown.
            previewManager.cleanupCurrentPreview();
            previewManager.cleanupRenderingStates();
        }
        // Shows the parent screen that was passed to the constructor.
        Minecraft.m_91087_().m_91152_(parent);
    }
    
    /**
     * Inner class so that it can read the screen's layout fields and its selection when drawing a
     * row.
     */
    private class BuildingEntry {
        private VanillaBuildingInfo building;
        
        /**
         * entryIndex is accepted but not stored.
         */
        public BuildingEntry(VanillaBuildingInfo building, int entryIndex) {
            this.building = building;
        }
        
        /**
         * Draws one row at height y: a highlight for selection or hover, a red or green status
         * dot, the name, the category tag on the right and, for disabled buildings, a "[Disabled]"
         * tag under it.
         */
        public void render(GuiGraphics graphics, int y, int mouseX, int mouseY) {
            boolean selected = selectedBuildings.contains(building);
            // The hover test spans the full list width, including the scrollbar strip.
            boolean hovered = mouseX >= listX && mouseX < listX + listWidth &&
                            mouseY >= y && mouseY < y + entryHeight;
            
            // Background
            if (selected) {
                // A selected row stays brighter even while hovered; the hover shade shows only on
                // unselected rows.
                graphics.m_280509_(listX, y, listX + listWidth, y + entryHeight, 0x55FFFFFF);
            } else if (hovered) {
                graphics.m_280509_(listX, y, listX + listWidth, y + entryHeight, 0x33FFFFFF);
            }
            
            // Status indicator
            int x = listX + 10;
            // Red marks a disabled building and green an enabled one.
            int statusColor = building.isDisabled() ? 0xFF5555 : 0x55FF55;
            graphics.m_280488_(Minecraft.m_91087_().f_91062_, 
                "●", x, y + 8, statusColor);
            x += 15;
            
            // Building name
            String name = building.getBuildingName();
            // The name is drawn 25 pixels in from the list edge, after the status dot.
            graphics.m_280488_(Minecraft.m_91087_().f_91062_, name, x, y + 5, 0xFFFFFF);
            
            // Category tag
            String categoryKey = "simupack.gui.workspace.buildings.category." + building.getCategory();
            // Reuses the translation keys that the category button uses, so the tag matches the
            // filter's wording.
            String categoryText = Component.m_237115_(categoryKey).getString();
            String categoryName = String.format("[%s]", categoryText);
            // Measured so that the tag's right edge sits 10 pixels in from the list's right edge.
            int categoryWidth = Minecraft.m_91087_().f_91062_.m_92895_(categoryName);
            graphics.m_280488_(Minecraft.m_91087_().f_91062_,
                categoryName, listX + listWidth - categoryWidth - 10, y + 5, 0xAAAAAA);
            
            // Disabled status (only show if disabled)
            if (building.isDisabled()) {
                // The second line at y + 14 is right-aligned under the category tag.
                String disabledText = "[Disabled]";
                int disabledWidth = Minecraft.m_91087_().f_91062_.m_92895_(disabledText);
                graphics.m_280488_(Minecraft.m_91087_().f_91062_,
                    disabledText, listX + listWidth - disabledWidth - 10, y + 14, 0xFF5555);
            }
        }
    }
}
