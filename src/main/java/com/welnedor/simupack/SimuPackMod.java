/*
 * Bootstraps the mod by building one network channel, registering a common config, adding setup
 * listeners to the mod bus, and putting server-start, command and login handlers on the Forge bus.
 * Common setup registers the pack-list packet on the channel. The login handler then sends that
 * packet to each joining player with the installed pack IDs. Client setup starts the client-side
 * pack and export managers, and server start hands the running server to the pack manager.
 */
package com.welnedor.simupack;

import com.welnedor.simupack.client.ClientHandler;
import com.welnedor.simupack.client.KeyBindings;
import com.welnedor.simupack.command.CommandSimuPack;
import com.welnedor.simupack.config.SimuPackConfig;
import com.welnedor.simupack.manager.ExportManager;
import com.welnedor.simupack.manager.PackManager;
import com.welnedor.simupack.network.SyncPackListPacket;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;

/**
 * SimuPack 核心 Mod 类：注册网络通道、配置、命令与事件监听。
 */
@Mod(SimuPackMod.MODID)
public class SimuPackMod {
    public static final String MODID = "simupack";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Both equals predicates accept only a peer whose channel reports exactly this string, so
     * client and server must carry the same value.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MODID, "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    public SimuPackMod() {
        // These four listeners go on the mod bus. The @SubscribeEvent methods below reach the
        // Forge bus through the register(this) call.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::setup);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::clientSetup);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(KeyBindings::register);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ClientHandler::onClientSetup);

        MinecraftForge.EVENT_BUS.register(this);

        // Registered as a COMMON config under this file name, with its values defined by
        // SimuPackConfig.SPEC.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SimuPackConfig.SPEC, "simupack-common.toml");
    }

    private void setup(final FMLCommonSetupEvent event) {
        // Message IDs follow registration order from 0, so this packet gets 0 and a message
        // registered after it would get 1, which only matches if both sides register in the same
        // order.
        int id = 0;
        CHANNEL.registerMessage(id++, SyncPackListPacket.class,
                SyncPackListPacket::encode,
                SyncPackListPacket::decode,
                SyncPackListPacket::handle
        );
        LOGGER.info("SimuPack mod setup completed.");
    }

    /**
     * Fires only on the physical client, so these managers are never initialised by this path on a
     * dedicated server.
     */
    private void clientSetup(final FMLClientSetupEvent event) {
        PackManager.getInstance().initClient();
        ExportManager.getInstance().init();
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        PackManager.getInstance().initServer(event.getServer());
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandSimuPack.register(event.getDispatcher());
    }

    /**
     * 玩家登录服务器时，通过 SyncPackListPacket 向其发送当前安装的所有 SimuPack ID
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern match binds a ServerPlayer for the PLAYER distributor; the ID list is read
        // once at login, so packs installed afterwards are not sent by this handler.
        if (event.getEntity() instanceof ServerPlayer player) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new SyncPackListPacket(PackManager.getInstance().getInstalledPackIds()));
        }
    }
}
