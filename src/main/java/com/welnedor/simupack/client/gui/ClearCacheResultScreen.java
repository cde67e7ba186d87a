/*
 * Reports whether a cache clear succeeded. The title is chosen at construction, and the border,
 * icon and message lines are chosen from the same flag on every draw. The single OK button and
 * Escape both just return to the parent screen, so nothing here acts on the result beyond showing
 * it.
 */
package com.welnedor.simupack.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 清空缓存结果界面
 */
public class ClearCacheResultScreen extends Screen {
    
    private final Screen parentScreen;
    /**
     * Fixed for the screen's life; it picks green or red styling and which pair of message keys is
     * shown.
     */
    private final boolean success;
    
    public ClearCacheResultScreen(Screen parentScreen, boolean success) {
        super(success ? 
            Component.m_237115_("simupack.gui.clear_cache_result.success_title") :
            Component.m_237115_("simupack.gui.clear_cache_result.fail_title"));
        this.parentScreen = parentScreen;
        this.success = success;
    }
    
    /**
     * Centres a 320 by 140 dialog with one 100-wide button 35 px above its bottom edge. The
     * button's left edge is dialogX plus (320 − 100) / 2 = 110, which puts it exactly in the
     * middle. For a 270 px tall screen, dialogY is 65 and the button sits at y 170.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        int dialogWidth = 320;
        int dialogHeight = 140;
        int dialogX = (this.f_96543_ - dialogWidth) / 2;
        int dialogY = (this.f_96544_ - dialogHeight) / 2;
        
        int buttonWidth = 100;
        int buttonHeight = 20;
        int buttonY = dialogY + dialogHeight - 35;
        
        // OK按钮
        this.m_142416_(Button.m_253074_(Component.m_237115_("simupack.gui.clear_cache_result.ok"), btn -> {
            Minecraft.m_91087_().m_91152_(parentScreen);
        })
        .m_252794_(dialogX + (dialogWidth - buttonWidth) / 2, buttonY)
        .m_253046_(buttonWidth, buttonHeight)
        .m_253136_());
    }
    
    /**
     * Repeats the dialog numbers from the button layout; they must stay equal or the button will
     * sit off the panel.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 半透明背景
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xCC000000);
        
        int dialogWidth = 320;
        int dialogHeight = 140;
        int dialogX = (this.f_96543_ - dialogWidth) / 2;
        int dialogY = (this.f_96544_ - dialogHeight) / 2;
        
        // 对话框背景
        graphics.m_280509_(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFF333333);
        
        // 边框颜色根据成功/失败变化
        int borderColor = success ? 0xFF55AA55 : 0xFFFF5555;
        // The same colour is reused for the title, so the border and title always share green or
        // red.
        graphics.m_280637_(dialogX, dialogY, dialogWidth, dialogHeight, borderColor);
        
        // 标题
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, dialogY + 12, borderColor);
        
        // 图标
        String icon = success ? "✓" : "✗";
        int iconColor = success ? 0xFF55AA55 : 0xFFFF5555;
        graphics.m_280653_(this.f_96547_, Component.m_237113_(icon), this.f_96543_ / 2, dialogY + 35, iconColor);
        
        // 消息
        if (success) {
            String line1 = Component.m_237115_("simupack.gui.clear_cache_result.success_line1").getString();
            String line2 = Component.m_237115_("simupack.gui.clear_cache_result.success_line2").getString();
            graphics.m_280653_(this.f_96547_, Component.m_237113_(line1), this.f_96543_ / 2, dialogY + 58, 0xFFFFFF);
            graphics.m_280653_(this.f_96547_, Component.m_237113_(line2), this.f_96543_ / 2, dialogY + 75, 0xFFAAAA);
        } else {
            String line1 = Component.m_237115_("simupack.gui.clear_cache_result.fail_line1").getString();
            String line2 = Component.m_237115_("simupack.gui.clear_cache_result.fail_line2").getString();
            graphics.m_280653_(this.f_96547_, Component.m_237113_(line1), this.f_96543_ / 2, dialogY + 58, 0xFFFFFF);
            graphics.m_280653_(this.f_96547_, Component.m_237113_(line2), this.f_96543_ / 2, dialogY + 75, 0xFF5555);
        }
        
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape, key code 256, behaves exactly like the OK button.
        if (keyCode == 256) {
            Minecraft.m_91087_().m_91152_(parentScreen);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
