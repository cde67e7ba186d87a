/*
 * Lists building conflicts found while installing a pack and lets the player cancel, replace the
 * old buildings or keep them. Each layout pass first wraps every conflict into cached coloured
 * lines and totals their height. It then sizes the dialog from that height and the screen height,
 * capped at 70 percent, and finally places three buttons. Drawing replays the cached lines inside
 * a clipped band shifted by scrollOffset, with a scrollbar when the text is taller than the band.
 * Each of the three buttons and Escape reports one option to the callback before the parent screen
 * is requested.
 */
package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.data.BuildingConflict;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/**
 * 冲突解决界面 - 内容较多时支持滚动
 */
public class ConflictResolutionScreen extends Screen {
    
    private final Screen parentScreen;
    private final String packName;
    /**
     * Read on every layout pass. Each element yields one or more wrapped lines, plus a warning
     * line when it is vanilla, plus a blank spacer.
     */
    private final List<BuildingConflict> conflicts;
    /**
     * Receives the ResolutionOption of whichever button, or Escape, ends the dialog.
     */
    private final ConflictResolutionCallback callback;
    
    private Button cancelButton;
    private Button replaceButton;
    private Button keepButton;
    
    // 滚动支持
    private int scrollOffset = 0;
    /**
     * scrollOffset is in pixels, kept within 0..contentHeight − visibleContentHeight by the scroll
     * handler and by each init. Scrolling is possible only while contentHeight exceeds
     * visibleContentHeight.
     */
    private int contentHeight = 0;
    private int visibleContentHeight = 0;
    
    // 对话框尺寸限制
    private static final int MAX_DIALOG_HEIGHT_RATIO = 70; // 对话框最大高度占屏幕的70%
    /**
     * This floor is applied before the screen cap, so on short screens the cap wins.
     */
    private static final int MIN_DIALOG_HEIGHT = 200;
    private static final int SCROLLBAR_WIDTH = 6;
    
    // 对话框尺寸 - 在init中计算
    private int dialogWidth = 400;
    private int dialogHeight = 0;
    private int dialogX = 0;
    private int dialogY = 0;
    
    // 内容区域 - 在init中计算
    private int contentAreaY = 0;
    private int contentAreaHeight = 0;
    
    // 缓存文本行
    private List<TextLine> textLines = new ArrayList<>();
    
    /**
     * 冲突解决回调接口
     */
    public interface ConflictResolutionCallback {
        void onResolution(ResolutionOption option);
    }
    
    /**
     * 解决选项
     */
    public enum ResolutionOption {
        CANCEL,      // 取消安装
        REPLACE,     // 替换旧建筑
        KEEP_OLD     // 保留旧建筑，跳过新建筑
    }
    
    public ConflictResolutionScreen(Screen parent, String packName,
                                    List<BuildingConflict> conflicts,
                                    ConflictResolutionCallback callback) {
        super(Component.m_237115_("simupack.gui.pack_manager.conflict_title"));
        this.parentScreen = parent;
        this.packName = packName;
        this.conflicts = conflicts;
        this.callback = callback;
    }
    
    /**
     * The dialog is sized first because the three 120-wide buttons are placed from its final
     * position, 35 px above its bottom. With the 400 px width they start at dialogX + 20, + 140
     * and + 260, so the left button ends where the middle one begins.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // 计算对话框尺寸
        calculateDialogDimensions();
        
        // 按钮
        int buttonWidth = 120;
        int buttonHeight = 20;
        int buttonY = dialogY + dialogHeight - 35;
        
        cancelButton = Button.m_253074_(Component.m_237115_("simupack.gui.pack_manager.conflict.cancel"), btn -> {
            // Each button reports its option to the callback before the parent screen is
            // requested.
            callback.onResolution(ResolutionOption.CANCEL);
            Minecraft.m_91087_().m_91152_(parentScreen);
        })
                .m_252794_(dialogX + 20, buttonY)
                .m_253046_(buttonWidth, buttonHeight)
                .m_253136_();
        
        replaceButton = Button.m_253074_(Component.m_237115_("simupack.gui.pack_manager.conflict.replace"), btn -> {
            callback.onResolution(ResolutionOption.REPLACE);
            Minecraft.m_91087_().m_91152_(parentScreen);
        })
                .m_252794_(dialogX + dialogWidth / 2 - buttonWidth / 2, buttonY)
                .m_253046_(buttonWidth, buttonHeight)
                .m_253136_();
        
        keepButton = Button.m_253074_(Component.m_237115_("simupack.gui.pack_manager.conflict.keep"), btn -> {
            callback.onResolution(ResolutionOption.KEEP_OLD);
            Minecraft.m_91087_().m_91152_(parentScreen);
        })
                .m_252794_(dialogX + dialogWidth - buttonWidth - 20, buttonY)
                .m_253046_(buttonWidth, buttonHeight)
                .m_253136_();
        
        this.m_142416_(cancelButton);
        this.m_142416_(replaceButton);
        this.m_142416_(keepButton);
    }
    
    /**
     * Fixed parts are title 35, prompt 25, buttons 50 and padding 20 counted twice. On a 480 px
     * tall screen the cap is 336 and text may use 186 px. With 300 px of text, the dialog becomes
     * 35 + 186 + 25 + 50 = 296 tall and can scroll 114 px.
     */
    private void calculateDialogDimensions() {
        // 计算内容总高度
        calculateContentHeight();
        
        // 固定部分高度
        int titleAreaHeight = 35;
        int promptAreaHeight = 25;
        int buttonAreaHeight = 50;
        int padding = 20;
        
        // 最大允许高度
        int maxScreenHeight = (int)(this.f_96544_ * MAX_DIALOG_HEIGHT_RATIO / 100.0);
        int maxContentHeight = maxScreenHeight - titleAreaHeight - promptAreaHeight - buttonAreaHeight - padding * 2;
        
        // 实际可见内容高度
        visibleContentHeight = Math.min(contentHeight, maxContentHeight);
        
        // 计算对话框总高度
        dialogHeight = titleAreaHeight + visibleContentHeight + promptAreaHeight + buttonAreaHeight;
        // The floor grows only the dialog, not the text band. With 40 px of text the dialog is 200
        // tall but the band stays 40.
        dialogHeight = Math.max(dialogHeight, MIN_DIALOG_HEIGHT);
        
        // 确保不超过屏幕
        if (dialogHeight > maxScreenHeight) {
            dialogHeight = maxScreenHeight;
            // In this branch the padding is subtracted once, not twice.
            visibleContentHeight = dialogHeight - titleAreaHeight - promptAreaHeight - buttonAreaHeight - padding;
        }
        
        // 居中
        dialogX = (this.f_96543_ - dialogWidth) / 2;
        dialogY = (this.f_96544_ - dialogHeight) / 2;
        
        // 内容区域
        contentAreaY = dialogY + titleAreaHeight;
        contentAreaHeight = visibleContentHeight;
        // A new size can leave less to scroll, so the offset is brought within it.
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - visibleContentHeight));
    }
    
    /**
     * Wraps text to 349 px, which is 400 − 40 − 6 − 5. A non-vanilla conflict that wraps to three
     * lines adds 3 × 12 + 5 = 41. A vanilla one that wraps to two lines adds 24, plus 12 for its
     * warning, plus 5, also 41. An empty list leaves the height at 0 and no lines.
     */
    private void calculateContentHeight() {
        // Cleared on each pass so that repeated layout passes do not duplicate lines.
        textLines.clear();
        contentHeight = 0;
        int lineHeight = 12;
        int textWidth = dialogWidth - 40 - SCROLLBAR_WIDTH - 5;
        
        for (BuildingConflict conflict : conflicts) {
            String conflictText;
            int textColor;
            
            // Vanilla conflicts show only the new building's name and id, in orange. Other
            // conflicts show both packs with their names and ids, in white.
            if (conflict.isVanilla()) {
                conflictText = Component.m_237110_("simupack.gui.pack_manager.conflict.vanilla",
                        conflict.getNewBuildingName(), conflict.getNewBuildingId()).getString();
                textColor = 0xFFAA00;
            } else {
                conflictText = Component.m_237110_("simupack.gui.pack_manager.conflict.message",
                        conflict.getNewPackName(),
                        conflict.getNewBuildingName(),
                        conflict.getNewBuildingId(),
                        conflict.getOldPackName(),
                        conflict.getOldBuildingName(),
                        conflict.getOldBuildingId()).getString();
                textColor = 0xFFFFFF;
            }
            
            // 分割成多行
            List<String> lines = this.f_96547_.m_92865_()
                .m_92432_(conflictText, textWidth, Style.f_131099_)
                .stream()
                .map(formattedText -> formattedText.getString())
                .toList();
            
            for (String line : lines) {
                textLines.add(new TextLine(line, textColor, false));
                contentHeight += lineHeight;
            }
            
            // 原版警告
            if (conflict.isVanilla()) {
                // The warning is not wrapped and is drawn 10 px further right than the other
                // lines.
                String warningText = Component.m_237115_("simupack.gui.pack_manager.conflict.vanilla_warning")
                    .getString();
                textLines.add(new TextLine(warningText, 0xFF5555, true));
                contentHeight += lineHeight;
            }
            
            // 空行
            contentHeight += 5;
            textLines.add(new TextLine("", 0, false));
        }
    }
    
    /**
     * Draws in this order: panel, title, clipped text, scrollbar, prompt, then the widgets.
     * Content starts at dialogX + 10 and text a further 10 px in, or 20 px for indented lines.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 半透明背景
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xCC000000);

        // 对话框背景
        graphics.m_280509_(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFF333333);
        graphics.m_280637_(dialogX, dialogY, dialogWidth, dialogHeight, 0xFFFF5555);
        
        // 标题
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, dialogY + 12, 0xFFFF5555);
        
        // 渲染滚动内容
        int contentX = dialogX + 10;
        // The clip narrows by 11 px when a scrollbar is shown, so text does not run under it.
        int contentWidth = dialogWidth - 20 - (needsScrollbar() ? SCROLLBAR_WIDTH + 5 : 0);
        
        // 启用裁剪
        graphics.m_280588_(contentX, contentAreaY, contentX + contentWidth, contentAreaY + contentAreaHeight);
        
        // 渲染文本行
        int textY = contentAreaY - scrollOffset;
        int textX = contentX + 10;
        int lineHeight = 12;
        
        for (TextLine line : textLines) {
            if (line.text.isEmpty()) {
                textY += 5;
                continue;
            }
            
            // 只渲染可见行
            if (textY + lineHeight > contentAreaY && textY < contentAreaY + contentAreaHeight) {
                int drawX = line.isIndented ? textX + 10 : textX;
                graphics.m_280488_(this.f_96547_, line.text, drawX, textY, line.color);
            }
            
            textY += lineHeight;
        }
        
        // 取消裁剪
        graphics.m_280618_();
        
        // 绘制滚动条
        if (needsScrollbar()) {
            drawScrollbar(graphics, mouseX, mouseY);
        }
        
        // 提示文本（固定在底部上方）
        String prompt = Component.m_237115_("simupack.gui.pack_manager.conflict.prompt").getString();
        // The prompt sits 20 px above the button row.
        graphics.m_280137_(this.f_96547_, prompt, this.f_96543_ / 2, dialogY + dialogHeight - 55, 0xAAAAAA);
        
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    
    /**
     * Also guards drawScrollbar's division: whenever this is true, its divisor contentHeight −
     * visibleContentHeight is positive.
     */
    private boolean needsScrollbar() {
        return contentHeight > visibleContentHeight;
    }
    
    /**
     * Thumb length is the visible share of the track, at least 20 px, and its position follows the
     * scrolled share. With 300 px of text in a 186 px band, the thumb is 115 px tall and travels
     * 71 px. At scrollOffset 57, half of 114, it sits 35 px down.
     */
    private void drawScrollbar(GuiGraphics graphics, int mouseX, int mouseY) {
        int scrollbarX = dialogX + dialogWidth - SCROLLBAR_WIDTH - 8;
        int scrollbarY = contentAreaY;
        int scrollbarHeight = contentAreaHeight;
        
        // 滚动条背景
        graphics.m_280509_(scrollbarX, scrollbarY, scrollbarX + SCROLLBAR_WIDTH, scrollbarY + scrollbarHeight, 0xFF555555);
        
        // 滚动条滑块
        float scrollRatio = (float) scrollOffset / (contentHeight - visibleContentHeight);
        int thumbHeight = Math.max(20, (int)((float) visibleContentHeight / contentHeight * scrollbarHeight));
        int maxThumbY = scrollbarHeight - thumbHeight;
        int thumbY = scrollbarY + (int)(scrollRatio * maxThumbY);
        
        // 检测鼠标是否在滚动条上
        boolean isHoveringScrollbar = isMouseOverScrollbar(mouseX, mouseY);
        
        int thumbColor = isHoveringScrollbar ? 0xFFAAAAAA : 0xFF888888;
        graphics.m_280509_(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
    }
    
    /**
     * Bounds are inclusive on all four sides. Returns false when there is nothing to scroll.
     */
    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        if (!needsScrollbar()) return false;
        
        int scrollbarX = dialogX + dialogWidth - SCROLLBAR_WIDTH - 8;
        int scrollbarY = contentAreaY;
        int scrollbarHeight = contentAreaHeight;
        
        return mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
               mouseY >= scrollbarY && mouseY <= scrollbarY + scrollbarHeight;
    }
    
    /**
     * Each wheel step moves 15 px, and a positive delta lowers scrollOffset to show earlier lines.
     * From offset 50, delta 1 gives 35, and the result is clamped to 0 through contentHeight −
     * visibleContentHeight. With nothing to scroll, the event goes to the base class.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (needsScrollbar()) {
            int scrollAmount = (int)(delta * 15);
            int maxScroll = contentHeight - visibleContentHeight;
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - scrollAmount));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }
    
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // ESC
            // Escape ends the dialog the same way the cancel button does, so the callback still
            // receives a choice.
            callback.onResolution(ResolutionOption.CANCEL);
            Minecraft.m_91087_().m_91152_(parentScreen);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
    
    /**
     * 文本行信息
     */
    private static class TextLine {
        /**
         * Empty text is reserved for the spacer marker, and color is passed straight to the draw
         * call.
         */
        final String text;
        final int color;
        final boolean isIndented;
        
        TextLine(String text, int color, boolean isIndented) {
            this.text = text;
            this.color = color;
            this.isIndented = isIndented;
        }
    }
}
