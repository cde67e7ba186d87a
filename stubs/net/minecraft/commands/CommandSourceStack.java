// Stand-in for Minecraft's CommandSourceStack (host API, not rebuilt): who runs a command, with
// its permission level; feedback goes to the player's chat.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Player player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, Player player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        player.m_5661_(message, false);
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        player.m_5661_(message.get(), false);
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }
}
