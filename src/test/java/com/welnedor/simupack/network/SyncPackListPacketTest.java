/*
 * Covers the pack list the server sends at login. The first test runs two full sessions over the
 * same folder, and the second builds a client by hand and posts the packet through the mod's
 * channel. Chat lines reach System.out, so the second test captures stdout around the send and
 * reads them back.
 */
package com.welnedor.simupack.network;

import com.welnedor.simupack.GameRunner;
import com.welnedor.simupack.SimuPackMod;
import com.welnedor.simupack.manager.PackManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The login sync: the pack list the server sends reaches the client through the channel. */
class SyncPackListPacketTest {
    @TempDir
    Path game;

    @Test
    void loginWithTheSamePacksSaysNothing() throws Exception {
        GameRunner.zip(game.resolve("simupacks/city.simupack"), "metadata.json", "{\"packId\":\"city\"}");

        // "quit" ends the first session, so the second run starts again from the same folder with
        // city installed on both sides.
        String out = GameRunner.run(game, "play", "/simupack install city", "quit");
        String relog = GameRunner.run(game, "play");

        assertTrue(out.contains("[host] world loaded"), out);
        // When server and client packs match, the relog prints no chat line at all.
        assertFalse(relog.contains("[chat]"), relog);
    }

    @Test
    void packsTheClientLacksAreNamedInChat() {
        Minecraft mc = new Minecraft(game.toFile());
        mc.f_91074_ = new LocalPlayer();
        // The setup runs in loading order before any packet is sent: the container is listed, the
        // mod is built, common setup is posted, and the client side of PackManager is set up.
        ModList.get().add(new ModContainer(SimuPackMod.MODID, "1.0.0"));
        new SimuPackMod();
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        PackManager.getInstance().initClient();

        PrintStream console = System.out;
        ByteArrayOutputStream chat = new ByteArrayOutputStream();
        // Printed chat lines are captured as UTF-8. The finally block restores the console even if
        // the send throws, so later output does not land in this buffer.
        System.setOut(new PrintStream(chat, true, StandardCharsets.UTF_8));
        try {
            SimuPackMod.CHANNEL.send(PacketDistributor.PLAYER.with(ServerPlayer::new), new SyncPackListPacket(List.of("city", "town")));
            // runTasks runs while output is still captured, so any work queued on the client by
            // the send prints into the buffer.
            mc.runTasks();
        } finally {
            System.setOut(console);
        }

        String out = chat.toString(StandardCharsets.UTF_8);
        // The temporary folder has neither pack, so both ids are named, joined by ", " in the
        // order sent.
        assertTrue(out.contains("[chat] ") && out.contains("city, town"), out);
    }
}
