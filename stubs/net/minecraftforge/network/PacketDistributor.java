// Stand-in for Forge's PacketDistributor (host API, not rebuilt): only PLAYER is used.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

import java.util.function.Supplier;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(input.get());
    }

    /** In the stand-in game every target is the one local client. */
    public record PacketTarget(Object target) {}
}
