/*
 * Sends a list of pack id strings over the network and, on receipt, compares it with the ids
 * PackManager reports as installed, showing a message naming any ids not found locally. encode
 * writes a count, then each string; decode must read them back in the same order.
 */
package com.welnedor.simupack.network;

import com.welnedor.simupack.manager.PackManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

public class SyncPackListPacket {

    private final List<String> packIds;

    public SyncPackListPacket(List<String> packIds) {
        this.packIds = packIds;
    }

    public static void encode(SyncPackListPacket packet, FriendlyByteBuf buffer) {
        // The count goes first so decode knows how many strings follow; an empty list writes only
        // zero.
        buffer.writeInt(packet.packIds.size());
        for (String id : packet.packIds) {
            buffer.m_130070_(id);
        }
    }

    public static SyncPackListPacket decode(FriendlyByteBuf buffer) {
        int size = buffer.readInt();
        List<String> packIds = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            packIds.add(buffer.m_130277_());
        }
        return new SyncPackListPacket(packIds);
    }

    public static void handle(SyncPackListPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Vérifier les packs manquants côté client
            List<String> serverPacks = packet.packIds;
            List<String> localPacks = PackManager.getInstance().getInstalledPackIds();

            // Server order is kept: server [a, b, c] against local [b] gives missing [a, c], shown
            // as "a, c".
            List<String> missing = serverPacks.stream()
                .filter(p -> !localPacks.contains(p))
                .toList();

            if (!missing.isEmpty()) {
                Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237110_("simupack.missing_packs", String.join(", ", missing)), false);
            }
        });
        // The packet is marked handled right after queuing, whether or not the queued check has
        // run yet.
        ctx.get().setPacketHandled(true);
    }
}
