package com.welnedor.simupack.client.gui;

import com.welnedor.simupack.config.SimuPackConfig;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 版权通知界面
 */
public class CopyrightNoticeScreen extends Screen {
    
    private final Screen parentScreen;
    /**
     * Given true on confirm and false on cancel or Escape.
     */
    private final Consumer<Boolean> onConfirm;
    /**
     * Recreated unticked on every layout pass and read only when confirm is clicked.
     */
    private Checkbox dontShowAgainCheckbox;
    
    public CopyrightNoticeScreen(Screen parentScreen, Consumer<Boolean> onConfirm) {
        super(Component.m_237115_("simupack.gui.copyright_notice.title"));
        this.parentScreen = parentScreen;
        this.onConfirm = onConfirm;
    }
    
    /**
     * Centres a 400 by 240 dialog, with buttons 50 px above its bottom, 10 px either side of
     * centre, and the checkbox 25 px above them at dialogX + 30. For a 270 px tall screen, dialogY
     * is 15, the buttons sit at y 205 and the checkbox at 180.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        int dialogWidth = 400;
        int dialogHeight = 240;
        int dialogX = (this.f_96543_ - dialogWidth) / 2;
        int dialogY = (this.f_96544_ - dialogHeight) / 2;
        
        int buttonWidth = 80;
        int buttonHeight = 20;
        int buttonY = dialogY + dialogHeight - 50;
        
        // 确认按钮
        this.m_142416_(Button.m_253074_(Component.m_237115_("simupack.gui.copyright_notice.confirm"), btn -> {
            // Read at click time, so it reflects the box as the player left it.
            boolean dontShowAgain = dontShowAgainCheckbox != null && dontShowAgainCheckbox.m_93840_();
            if (dontShowAgain) {
                // 保存配置
                SimuPackConfig.CONFIG.showCopyrightNotice.set(false);
                // Writes the changed setting out through the config spec, so it is not kept only
                // in memory.
                SimuPackConfig.SPEC.save();
            }
            // 返回父界面
            Minecraft.m_91087_().m_91152_(parentScreen);
            // 通知确认
            onConfirm.accept(true);
        })
        .m_252794_(dialogX + dialogWidth / 2 - buttonWidth - 10, buttonY)
        .m_253046_(buttonWidth, buttonHeight)
        .m_253136_());
        
        // 取消按钮
        this.m_142416_(Button.m_253074_(Component.m_237115_("simupack.gui.copyright_notice.cancel"), btn -> {
            Minecraft.m_91087_().m_91152_(parentScreen);
            // 通知取消
            onConfirm.accept(false);
        })
        .m_252794_(dialogX + dialogWidth / 2 + 10, buttonY)
        .m_253046_(buttonWidth, buttonHeight)
        .m_253136_());
        
        // 不再提醒复选框 - 使用构造函数
        dontShowAgainCheckbox = new Checkbox(
            dialogX + 30, 
            buttonY - 25, 
            20, 
            20, 
            Component.m_237115_("simupack.gui.copyright_notice.dont_show_again"),
            false
        );
        this.m_142416_(dontShowAgainCheckbox);
    }
    
    /**
     * Uses the same 400 by 240 numbers as the layout. The header is at dialogY + 40, then eight
     * lines start at dialogY + 57, every 12 px, so the last starts at dialogY + 141, above the
     * checkbox at dialogY + 165.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 背景
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xCC000000);
        
        int dialogWidth = 400;
        int dialogHeight = 240;
        int dialogX = (this.f_96543_ - dialogWidth) / 2;
        int dialogY = (this.f_96544_ - dialogHeight) / 2;
        
        // 绘制对话框背景
        graphics.m_280509_(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFF333333);
        
        // 边框
        graphics.m_280637_(dialogX, dialogY, dialogWidth, dialogHeight, 0xFFFFAA00);
        
        // 标题
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, dialogY + 12, 0xFFFFAA00);
        
        // 内容
        int textX = dialogX + 20;
        int textY = dialogY + 40;
        int lineHeight = 12;
        
        // 标题行
        graphics.m_280430_(this.f_96547_, Component.m_237115_("simupack.gui.copyright_notice.header"), textX, textY, 0xFFFFFF);
        textY += lineHeight + 5;
        
        // 版权信息行 - 逐行绘制
        String[] lines = {
            Component.m_237115_("simupack.gui.copyright_notice.line1").getString(),
            Component.m_237115_("simupack.gui.copyright_notice.line2").getString(),
            Component.m_237115_("simupack.gui.copyright_notice.line3").getString(),
            Component.m_237115_("simupack.gui.copyright_notice.line4").getString(),
            Component.m_237115_("simupack.gui.copyright_notice.line5").getString(),
            Component.m_237115_("simupack.gui.copyright_notice.line6").getString(),
            Component.m_237115_("simupack.gui.copyright_notice.line7").getString(),
            Component.m_237115_("simupack.gui.copyright_notice.line8").getString()
        };
        
        // Each line comes from one translation key and is drawn as is, not wrapped to the dialog
        // width.
        for (String line : lines) {
            graphics.m_280430_(this.f_96547_, Component.m_237113_(line), textX, textY, 0xCCCCCC);
            textY += lineHeight;
        }
        
        // 渲染按钮和复选框
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // ESC
            // Escape counts as cancel: the parent is requested and onConfirm receives false,
            // leaving the setting untouched.
            Minecraft.m_91087_().m_91152_(parentScreen);
            onConfirm.accept(false);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
