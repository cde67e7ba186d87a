// Stand-in for Minecraft's ServerPlayer (host API, not rebuilt): the server's side of the player.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** In single player the message reaches the one client's chat. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(message);
    }
}
