// Stand-in for Minecraft's MinecraftServer (host API, not rebuilt): the integrated server, with
// its folder and the command dispatcher.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;

import java.io.File;

public class MinecraftServer {
    private final File serverDirectory;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(File serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    /** getServerDirectory */
    public File m_6237_() {
        return serverDirectory;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }
}
