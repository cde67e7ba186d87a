/*
 * Holds client-only hooks. Setup queues the workspace manager's init, and each client tick opens
 * the workspace screen when the workspace key check passes. The title screen also gains a small
 * "P" button that opens the pack manager.
 */
package com.welnedor.simupack.client;

import com.welnedor.simupack.client.gui.PackManagerScreen;
import com.welnedor.simupack.client.gui.WorkspaceScreen;
import com.welnedor.simupack.manager.WorkspaceManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class ClientHandler {
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            WorkspaceManager.getInstance().init();
        });
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            // The null check covers ticks that arrive before the key registration event has
            // assigned the mapping.
            if (KeyBindings.OPEN_WORKSPACE != null && KeyBindings.OPEN_WORKSPACE.m_90859_()) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null && mc.f_91080_ == null) {
                    mc.m_91152_(new WorkspaceScreen(null));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init event) {
        if (event.getScreen() instanceof TitleScreen) {
            // The button sits 60 less than the screen's f_96543_ value, 5 down and 20 by 20, and
            // its press passes the title screen into the new PackManagerScreen.
            int btnX = event.getScreen().f_96543_ - 60;
            int btnY = 5;
            int btnWidth = 20;
            int btnHeight = 20;

            event.addListener(
                    Button.m_253074_(Component.m_237113_("P"), b -> {
                        Minecraft.m_91087_().m_91152_(new PackManagerScreen(event.getScreen()));
                    }).m_252794_(btnX, btnY).m_253046_(btnWidth, btnHeight).m_253136_()
            );
        }
    }
}
