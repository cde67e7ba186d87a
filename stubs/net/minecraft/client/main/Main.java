// Stand-in for Minecraft's client Main (host program, not rebuilt): a plain game that loads the
// mods on the class path the way Forge does, then is driven by console commands, one a line.
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class Main {
    protected static Minecraft mc;
    protected static MinecraftServer server;
    protected static ServerPlayer serverPlayer;

    public static void main(String[] args) throws Exception {
        File gameDir = new File("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = new File(args[i + 1]);
            }
        }
        Files.createDirectories(gameDir.toPath());
        mc = new Minecraft(gameDir);
        loadMods();
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.spec().load(gameDir.toPath().resolve("config").resolve(config.fileName()));
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        settle();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            // Trailing blanks stay: "tab /simupack install " completes the next word.
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                run(line);
            } catch (Exception e) {
                System.out.println("[host] " + e);
                e.printStackTrace();
            }
            settle();
        }
    }

    /** Runs one console command. */
    protected static void run(String line) throws Exception {
        String[] words = line.strip().split(" ");
        if (line.startsWith("/")) {
            command(line.substring(1));
        } else if (words[0].equals("tab")) {
            suggest(line.substring(line.indexOf('/') + 1));
        } else if (words[0].equals("play")) {
            play();
        } else if (words[0].equals("tick")) {
            int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
            for (int i = 0; i < count; i++) {
                tick();
            }
        } else {
            System.out.println("[host] unknown console command: " + words[0]);
        }
    }

    /** Single player: starts the integrated server and logs the player in. */
    private static void play() {
        if (server != null) {
            System.out.println("[host] already in a world");
            return;
        }
        server = new MinecraftServer(mc.f_91069_);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getDispatcher()));
        mc.f_91074_ = new LocalPlayer();
        serverPlayer = new ServerPlayer();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        System.out.println("[host] world loaded");
    }

    private static void command(String command) {
        if (server == null) {
            System.out.println("[host] no world: run play first");
            return;
        }
        try {
            server.getDispatcher().execute(command, new CommandSourceStack(server, serverPlayer, 4));
        } catch (CommandSyntaxException e) {
            serverPlayer.m_5661_(Component.m_237113_(e.getMessage()), false);
        }
    }

    /** Prints the completions the player would get with Tab after the typed text. */
    private static void suggest(String typed) throws CommandSyntaxException {
        if (server == null) {
            System.out.println("[host] no world: run play first");
            return;
        }
        List<String> list = server.getDispatcher()
                .getCompletionSuggestions(typed, new CommandSourceStack(server, serverPlayer, 4)).join().getList();
        System.out.println("[suggest] " + (list.isEmpty() ? "(none)" : String.join(" ", list)));
    }

    /** One client tick. */
    protected static void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        mc.runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Ticks until background work and the main-thread queue are done (30 s at the most). */
    protected static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        tick();
        while ((!ForkJoinPool.commonPool().isQuiescent() || mc.hasTasks()) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            tick();
        }
    }

    /** Reads each META-INF/mods.toml, constructs the @Mod class beside it and registers its subscribers. */
    private static void loadMods() throws Exception {
        ModList.get().add(new ModContainer("minecraft", "1.20.1"));
        ModList.get().add(new ModContainer("forge", "47.4.0"));
        ClassLoader loader = Main.class.getClassLoader();
        Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            List<Config> mods;
            try (Reader reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
                mods = new TomlParser().parse(reader).get("mods");
            }
            List<Class<?>> classes = classesBeside(toml, loader);
            for (Config mod : mods) {
                String modId = mod.get("modId");
                ModList.get().add(new ModContainer(modId, mod.getOrElse("version", "0.0.0")));
                for (Class<?> type : classes) {
                    Mod annotation = type.getAnnotation(Mod.class);
                    if (annotation != null && annotation.value().equals(modId)) {
                        type.getConstructor().newInstance();
                    }
                }
            }
            for (Class<?> type : classes) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null) {
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD
                            ? FMLJavaModLoadingContext.get().getModEventBus() : MinecraftForge.EVENT_BUS).register(type);
                }
            }
        }
    }

    /** The classes of the folder or jar that holds the mods.toml, not initialised. */
    private static List<Class<?>> classesBeside(URL toml, ClassLoader loader) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
        }
        return classes;
    }
}
