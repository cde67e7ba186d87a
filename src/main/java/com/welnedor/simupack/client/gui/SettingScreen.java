/*
 * Edits a minimum and maximum building size and a control-box check flag, writes them to
 * SimuPackConfig, and offers a button that opens a cache-clearing confirmation. m_232761_ creates
 * every widget at positions shifted up by scrollOffset, so the wheel and scrollbar-click handlers
 * change scrollOffset and then call it again. The applied fields hold the values last read from or
 * written to config. updateApplyButtonState compares the boxes against them to set the apply
 * button's f_93623_ flag, and applySettings clamps the input and refreshes them. performClearCache
 * is public; it runs PackManager's cache clearing and opens a ClearCacheResultScreen with this
 * screen and the outcome.
 */
package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.config.SimuPackConfig;
import com.welnedor.simupack.manager.PackManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SettingScreen extends Screen {
    /**
     * Screen shown again by the save and back buttons and by m_7379_.
     */
    private final Screen parent;

    private EditBox minSizeInput;
    private EditBox maxSizeInput;
    private Checkbox checkControlBoxCheckbox;
    private Button applyButton;
    private Button clearCacheButton;

    /**
     * Baseline for change detection in updateApplyButtonState, and the values the boxes are reset
     * to when parsing fails in applySettings.
     */
    private int appliedMinSize;
    private int appliedMaxSize;
    private boolean appliedCheckControlBox;

    /**
     * Pixels the content is shifted upward. Both m_232761_ and m_88315_ derive baseY as 70 minus
     * this value, so widgets and painted labels move together. The wheel handler keeps it within 0
     * to contentHeight minus viewportHeight.
     */
    private int scrollOffset = 0;
    private static final int CONTENT_TOP_MARGIN = 45;
    private static final int CONTENT_BOTTOM_MARGIN = 50;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int SCROLL_AMOUNT = 15;
    /**
     * Fixed rather than measured from the widgets. With the 45 and 50 pixel margins, the scrollbar
     * appears whenever the screen height is below 395.
     */
    private int contentHeight = 300;
    /**
     * Stays zero until m_7856_ computes it.
     */
    private int viewportHeight;


     public SettingScreen(Screen parent){
        super(Component.m_237115_("simupack.gui.settings.title"));
        this.parent=parent;
        // Seeding from config means a fresh screen shows no changes, so apply starts disabled.
        this.appliedMinSize = SimuPackConfig.CONFIG.minBuildingSize.get();
        this.appliedMaxSize = SimuPackConfig.CONFIG.maxBuildingSize.get();
        this.appliedCheckControlBox = SimuPackConfig.CONFIG.checkControlBox.get();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // For example, a height of 300 gives 300 - 45 - 50 = 205, which is below contentHeight, so
        // the maximum scroll becomes 95.
        this.viewportHeight = this.f_96544_-CONTENT_TOP_MARGIN-CONTENT_BOTTOM_MARGIN;

        this.m_232761_();
    }

    @Override
    protected void m_232761_() {
        this.m_169413_();
        int centerX = f_96543_ / 2;
        // For example, an offset of 40 puts the size boxes at y 30 instead of 70.
        int baseY = 70-scrollOffset;
        // 建筑大小
        int inputWidth = 50;
        int inputHeight = 18;
        // The first build reads the stored config; a rebuild, such as each scroll, takes the
        // current fields, so edits not yet applied and the focused box are kept.
        EditBox oldMin = minSizeInput, oldMax = maxSizeInput;
        Checkbox oldCheck = checkControlBoxCheckbox;
        minSizeInput = new EditBox(this.f_96547_, centerX - inputWidth - 15, baseY, inputWidth, inputHeight, Component.m_237113_(""));
        minSizeInput.m_94144_(oldMin != null ? oldMin.m_94155_() : String.valueOf(SimuPackConfig.CONFIG.minBuildingSize.get()));
        // Accepts only empty text or ASCII digits, so parsing can never meet a sign or a letter.
        minSizeInput.m_94153_(s -> s.matches("\\d*"));
        minSizeInput.m_94199_(4);
        maxSizeInput = new EditBox(this.f_96547_, centerX + 15, baseY, inputWidth, inputHeight, Component.m_237113_(""));
        maxSizeInput.m_94144_(oldMax != null ? oldMax.m_94155_() : String.valueOf(SimuPackConfig.CONFIG.maxBuildingSize.get()));
        maxSizeInput.m_94153_(s -> s.matches("\\d*"));
        maxSizeInput.m_94199_(4);
        m_142416_(minSizeInput);
        m_142416_(maxSizeInput);
        if (oldMin != null && this.m_7222_() == oldMin) this.m_7522_(minSizeInput);
        if (oldMax != null && this.m_7222_() == oldMax) this.m_7522_(maxSizeInput);

        checkControlBoxCheckbox = new Checkbox(
                centerX - 100,
                baseY + 40,
                20,
                20,
                Component.m_237115_("simupack.gui.settings.check_control_box"),
                oldCheck != null ? oldCheck.m_93840_() : SimuPackConfig.CONFIG.checkControlBox.get()
        );
        m_142416_(checkControlBoxCheckbox);

        // These offsets must match the maintenance header background painted in m_88315_ at baseY
        // + 90. The button sits 35 pixels below that header.
        int maintenanceTitleY = baseY + 90;
        int maintenanceButtonY = maintenanceTitleY + 35;

        clearCacheButton = Button.m_253074_(Component.m_237115_("simupack.gui.settings.clear_cache"),
                        button -> showClearCacheConfirmation())
                .m_252794_(centerX - 75, maintenanceButtonY)
                .m_253046_(150, 20)
                .m_253136_();
        m_142416_(clearCacheButton);


        // 底部按钮
        int buttonY = f_96544_ -35;
        int buttonWidth = 70;
        int buttonSpacing = 10;
        // Three 70-pixel buttons with two 10-pixel gaps take 230 pixels, so a width of 400 gives
        // startX 85. buttonY ignores scrollOffset, so these buttons stay fixed while the content
        // scrolls.
        int totalWidth = buttonWidth * 3 + buttonSpacing * 2;
        int startX = (f_96543_ - totalWidth) / 2;

        // 保存并返回按钮
        this.m_142416_(Button.m_253074_(Component.m_237115_("simupack.gui.settings.save"),
                        button -> {
                            // If parsing fails, applySettings only restores the boxes, and the
                            // handler still saves and returns to the parent.
                            applySettings();
                            SimuPackConfig.SPEC.save();
                            Minecraft.m_91087_().m_91152_(parent);
                        })
                .m_252794_(startX, buttonY)
                .m_253046_(buttonWidth, 20)
                .m_253136_());
    
        // 应用按钮
        this.applyButton = Button.m_253074_(Component.m_237115_("simupack.gui.settings.apply"),
                        button -> {
                            applySettings();
                            updateApplyButtonState();
                        })
                .m_252794_(startX + buttonWidth + buttonSpacing, buttonY)
                .m_253046_(buttonWidth, 20)
                .m_253136_();
        // Every rebuild recreates the button inactive; updateApplyButtonState sets the flag again
        // on its next call.
        this.applyButton.f_93623_ = false;
        this.m_142416_(this.applyButton);
    
        // 返回按钮
        this.m_142416_(Button.m_253074_(Component.m_237115_("simupack.gui.workspace.back"),
                        button -> Minecraft.m_91087_().m_91152_(parent))
                .m_252794_(startX + (buttonWidth + buttonSpacing) * 2, buttonY)
                .m_253046_(buttonWidth, 20)
                .m_253136_());
    }

    private boolean needsScrollbar(){
        return this.contentHeight>this.viewportHeight;
    }

    private int getScrollbarX() {
        // The bar sits 120 pixels right of center, starts at CONTENT_TOP_MARGIN and is as tall as
        // the viewport.
        return f_96543_ / 2 + 120;
    }

    private int getScrollbarY() {
        return CONTENT_TOP_MARGIN;
    }

    private int getScrollbarHeight() {
        return viewportHeight;
    }

    private void applySettings() {
        try {
            // An empty min box means 1 and an empty max box means 1000. Both values are then
            // clamped to 1..1000 and swapped if reversed. For example, min "0" and max "20" give 1
            // and 20, while "500" and "20" become 20 and 500.
            int minSize = minSizeInput.m_94155_().isEmpty() ? 1 : Integer.parseInt(minSizeInput.m_94155_());
            int maxSize = maxSizeInput.m_94155_().isEmpty() ? 1000 : Integer.parseInt(maxSizeInput.m_94155_());
            if (minSize < 1) minSize = 1;
            if (minSize > 1000) minSize = 1000;
            if (maxSize > 1000) maxSize = 1000;
            if (maxSize < 1) maxSize = 1;
            if (minSize > maxSize) {
                int temp = minSize;
                minSize = maxSize;
                maxSize = temp;
            }
            SimuPackConfig.CONFIG.minBuildingSize.set(minSize);
            SimuPackConfig.CONFIG.maxBuildingSize.set(maxSize);
            SimuPackConfig.CONFIG.checkControlBox.set(checkControlBoxCheckbox.m_93840_());
            SimuPackConfig.SPEC.save();
            this.appliedMinSize = minSize;
            this.appliedMaxSize = maxSize;
            this.appliedCheckControlBox = checkControlBoxCheckbox.m_93840_();
            // Writing the clamped values back makes the boxes equal the applied fields, so the
            // next state check disables apply.
            minSizeInput.m_94144_(String.valueOf(minSize));
            maxSizeInput.m_94144_(String.valueOf(maxSize));
        } catch (NumberFormatException e) {
            // Restores the boxes to the last applied values and leaves config untouched.
            minSizeInput.m_94144_(String.valueOf(this.appliedMinSize));
            maxSizeInput.m_94144_(String.valueOf(this.appliedMaxSize));
        }
    }

    private void updateApplyButtonState() {
        try {
            // Uses the same empty-box defaults as applySettings. For example, an empty max box
            // with 1000 applied counts as unchanged.
            int currentMin = minSizeInput.m_94155_().isEmpty() ? 1 : Integer.parseInt(minSizeInput.m_94155_());
            int currentMax = maxSizeInput.m_94155_().isEmpty() ? 1000 : Integer.parseInt(maxSizeInput.m_94155_());
            boolean currentCheck = checkControlBoxCheckbox.m_93840_();
            boolean hasChanges = currentMin != appliedMinSize ||
                    currentMax != appliedMaxSize ||
                    currentCheck != appliedCheckControlBox;
            applyButton.f_93623_ = hasChanges;
        } catch (NumberFormatException e) {
            applyButton.f_93623_ = false;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        int centerX = f_96543_ / 2;

        // 标题
        graphics.m_280653_(f_96547_, this.f_96539_, centerX, 15, 0xFFFFFF);

        // 分隔线
        graphics.m_280656_(centerX - 100, centerX + 100, 32, 0xFF555555);

        // The region from CONTENT_TOP_MARGIN to the height minus CONTENT_BOTTOM_MARGIN is set
        // before the scrolling labels are drawn. m_280618_ ends it before super draws the widgets.
        graphics.m_280588_(0, CONTENT_TOP_MARGIN, f_96543_, f_96544_ - CONTENT_BOTTOM_MARGIN);

        int baseY = 70 - scrollOffset;

        // 创建设置部分标题背景
        graphics.m_280509_(centerX - 110, baseY - 25, centerX + 110, baseY - 8, 0xFF333333);
        graphics.m_280653_(f_96547_, Component.m_237115_("simupack.gui.settings.category.creation"), centerX, baseY - 20, 0x55AA55);

        // 维护部分标题背景
        int maintenanceTitleY = baseY + 90;
        graphics.m_280509_(centerX - 110, maintenanceTitleY, centerX + 110, maintenanceTitleY + 17, 0xFF333333);
        graphics.m_280653_(f_96547_, Component.m_237115_("simupack.gui.settings.category.maintenance"), centerX, maintenanceTitleY + 5, 0xAA5555);

        // 建筑尺寸设置标签
        graphics.m_280430_(f_96547_, Component.m_237115_("simupack.gui.settings.building_size"), centerX - 100, baseY - 5, 0xCCCCCC);
        graphics.m_280653_(f_96547_, Component.m_237113_("~"), centerX, baseY, 0xAAAAAA);
        graphics.m_280430_(f_96547_, Component.m_237113_("(1-1000)"), centerX + 75, baseY, 0x888888);

        // 关闭裁剪
        graphics.m_280618_();

        // 渲染控件
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // 最后绘制滚动条，确保在最上层
        if (needsScrollbar()) {
            drawScrollbar(graphics);
        }
    }

    private void drawScrollbar(GuiGraphics graphics) {
        int scrollbarX = getScrollbarX();
        int scrollbarY = getScrollbarY();
        int scrollbarHeight = getScrollbarHeight();

        // 滚动条背景
        graphics.m_280509_(scrollbarX, scrollbarY, scrollbarX + SCROLLBAR_WIDTH, scrollbarY + scrollbarHeight, 0xFF555555);

        // 计算滚动条滑块大小和位置
        float scrollRatio = (float) scrollOffset / (contentHeight - viewportHeight);
        int thumbHeight = Math.max(30, (int) ((float) viewportHeight / contentHeight * scrollbarHeight));
        int maxThumbY = scrollbarHeight - thumbHeight;
        int thumbY = scrollbarY + (int) (scrollRatio * maxThumbY);

        // 检查鼠标是否在滚动条区域内
        int thumbColor = isMouseOverScrollbar(Minecraft.m_91087_().f_91067_.m_91589_() * Minecraft.m_91087_().m_91268_().m_85445_() / Minecraft.m_91087_().m_91268_().m_85443_(),
                Minecraft.m_91087_().f_91067_.m_91594_() * Minecraft.m_91087_().m_91268_().m_85446_() / Minecraft.m_91087_().m_91268_().m_85444_()) ? 0xFFAAAAAA : 0xFF888888;

        // 滚动条滑块
        graphics.m_280509_(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
    }

    /**
     * Uses the same bounds as the click test in m_6375_, with edges counted as inside.
     */
    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        if (!needsScrollbar()) return false;

        int scrollbarX = getScrollbarX();
        int scrollbarY = getScrollbarY();
        return mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
                mouseY >= scrollbarY && mouseY <= scrollbarY + getScrollbarHeight();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Runs after super so the apply button reflects the current box and checkbox contents.
        updateApplyButtonState();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (needsScrollbar()) {
            // A delta of 1.0 lowers the offset by 15 pixels. The result is clamped to
            // 0..maxScroll, and the widgets are rebuilt only when the offset actually changes;
            // otherwise the event passes to super.
            int scrollAmount = (int) (delta * SCROLL_AMOUNT);
            int maxScroll = contentHeight - viewportHeight;
            int newScrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - scrollAmount));

            if (newScrollOffset != scrollOffset) {
                scrollOffset = newScrollOffset;
                m_232761_();
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (needsScrollbar() && button == 0) {
            int scrollbarX = getScrollbarX();
            int scrollbarY = getScrollbarY();
            int scrollbarHeight = getScrollbarHeight();

            if (mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
                    mouseY >= scrollbarY && mouseY <= scrollbarY + scrollbarHeight) {

                // Maps the click height onto the scroll range. For example, a bar from y 45 with
                // height 205 clicked at y 147.5 gives a ratio of 0.5 and an offset of 47 when
                // maxScroll is 95.
                float clickRatio = (float) (mouseY - scrollbarY) / scrollbarHeight;
                int maxScroll = contentHeight - viewportHeight;
                scrollOffset = (int) (clickRatio * maxScroll);
                m_232761_();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7379_() {
        // Returns without calling applySettings, so unapplied edits are not written to config.
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    private void showClearCacheConfirmation() {
        // Passes this screen to the confirmation screen.
        Minecraft.m_91087_().m_91152_(new ClearCacheConfirmScreen(this));
    }


    public void performClearCache() {
        PackManager packManager = PackManager.getInstance();
        // The boolean from clearBuildingCache selects which result the shown screen reports.
        boolean success = packManager.clearBuildingCache();

        if (success) {
            Minecraft.m_91087_().m_91152_(new ClearCacheResultScreen(this, true));
        } else {
            Minecraft.m_91087_().m_91152_(new ClearCacheResultScreen(this, false));
        }
    }
}
