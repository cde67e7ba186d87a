/*
 * Shows a centred warning dialog that asks the player to confirm clearing the cache. The layout is
 * worked out twice with the same numbers: once when the buttons are built and again on every draw.
 * The two blocks must therefore stay in step. Confirming hands the work to the parent settings
 * screen, while cancelling or pressing Escape just returns to the parent.
 */
package com.welnedor.simupack.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 清空缓存确认界面
 */
public class ClearCacheConfirmScreen extends Screen {
    
    /**
     * Screen to return to. When it is a SettingScreen, it is also the object that does the actual
     * clearing.
     */
    private final Screen parentScreen;
    
    public ClearCacheConfirmScreen(Screen parentScreen) {
        super(Component.m_237115_("simupack.gui.clear_cache_confirm.title"));
        this.parentScreen = parentScreen;
    }
    
    /**
     * Places a 360 by 160 dialog in the middle and two 80-wide buttons 40 px above its bottom, 10
     * px either side of its centre. For a 480 by 270 screen, dialogX is 60 and dialogY is 55, so
     * confirm spans x 150 to 230 and cancel spans 250 to 330, both at y 175.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        int dialogWidth = 360;
        int dialogHeight = 160;
        int dialogX = (this.f_96543_ - dialogWidth) / 2;
        int dialogY = (this.f_96544_ - dialogHeight) / 2;
        
        int buttonWidth = 80;
        int buttonHeight = 20;
        int buttonY = dialogY + dialogHeight - 40;
        
        // 确认按钮
        this.m_142416_(Button.m_253074_(Component.m_237115_("simupack.gui.clear_cache_confirm.yes"), btn -> {
            // The confirm button does not switch screens itself, and with any other parent type
            // the click has no effect.
            if (parentScreen instanceof SettingScreen) {
                ((SettingScreen) parentScreen).performClearCache();
            }
        })
        .m_252794_(dialogX + dialogWidth / 2 - buttonWidth - 10, buttonY)
        .m_253046_(buttonWidth, buttonHeight)
        .m_253136_());
        
        // 取消按钮
        this.m_142416_(Button.m_253074_(Component.m_237115_("simupack.gui.clear_cache_confirm.no"), btn -> {
            Minecraft.m_91087_().m_91152_(parentScreen);
        })
        .m_252794_(dialogX + dialogWidth / 2 + 10, buttonY)
        .m_253046_(buttonWidth, buttonHeight)
        .m_253136_());
    }
    
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xCC000000);
        
        int dialogWidth = 360;
        int dialogHeight = 160;
        int dialogX = (this.f_96543_ - dialogWidth) / 2;
        int dialogY = (this.f_96544_ - dialogHeight) / 2;
        
        graphics.m_280509_(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFF333333);
        graphics.m_280637_(dialogX, dialogY, dialogWidth, dialogHeight, 0xFFFF5555);
        
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, dialogY + 12, 0xFFFF5555);
        
        // 警告图标文本
        graphics.m_280653_(this.f_96547_, Component.m_237113_("⚠"), this.f_96543_ / 2, dialogY + 35, 0xFFAA00);
        
        // 警告消息 - 多行支持
        String line1 = Component.m_237115_("simupack.gui.clear_cache_confirm.line1").getString();
        String line2 = Component.m_237115_("simupack.gui.clear_cache_confirm.line2").getString();
        String line3 = Component.m_237115_("simupack.gui.clear_cache_confirm.line3").getString();
        
        graphics.m_280653_(this.f_96547_, Component.m_237113_(line1), this.f_96543_ / 2, dialogY + 55, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237113_(line2), this.f_96543_ / 2, dialogY + 72, 0xFFAAAA);
        graphics.m_280653_(this.f_96547_, Component.m_237113_(line3), this.f_96543_ / 2, dialogY + 89, 0xFFAAAA);
        
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is Escape: it goes back to the parent without clearing and reports the key
        // as handled, while other keys fall through to the base class.
        if (keyCode == 256) {
            Minecraft.m_91087_().m_91152_(parentScreen);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
