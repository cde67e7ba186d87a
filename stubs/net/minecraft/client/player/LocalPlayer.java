// Stand-in for Minecraft's LocalPlayer (host API, not rebuilt): the client's player.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(message);
    }
}
