// Stand-in for Minecraft's client Main (host program, not rebuilt): a plain game that loads the
// mods on the class path the way Forge does, then is driven by console commands, one a line.
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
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
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class Main {
    protected static Minecraft mc;
    protected static MinecraftServer server;
    protected static ServerPlayer serverPlayer;
    /** Where the mouse is, in GUI pixels. */
    protected static double mouseX;
    protected static double mouseY;

    /** The mouse buttons by number; the keys by name, as GLFW numbers them (a letter or digit is its own code). */
    private static final List<String> BUTTONS = List.of("left", "right", "middle");
    /** The vanilla HUD overlays, as Forge names them. */
    private static final List<String> OVERLAYS = List.of("hotbar", "crosshair", "player_health", "armor_level",
            "food_level", "air_level", "experience_bar", "item_name", "chat_panel");
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("escape", 256), Map.entry("enter", 257),
            Map.entry("tab", 258), Map.entry("backspace", 259), Map.entry("delete", 261), Map.entry("right", 262),
            Map.entry("left", 263), Map.entry("down", 264), Map.entry("up", 265), Map.entry("home", 268),
            Map.entry("end", 269), Map.entry("space", 32));

    public static void main(String[] args) throws Exception {
        // With fewer than 3 processors the common pool has one worker, and CompletableFuture's async
        // tasks then each get a thread of their own, out of settle's sight: give the pool two.
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism",
                String.valueOf(Math.max(2, Runtime.getRuntime().availableProcessors() - 1)));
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
        mc.m_91152_(new TitleScreen());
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
        // As the real game does on quit: the mod's own executors are not daemon threads.
        System.exit(0);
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
                // A tick lasts 50 ms, as in the game, so work the mod delays by time comes due.
                Thread.sleep(50);
                tick();
            }
        } else if (words[0].equals("tp")) {
            tp(words);
        } else if (words[0].equals("mouse")) {
            mouse(words[1]);
        } else if (words[0].equals("shift") && words.length > 1) {
            // shift COMMAND: the command with Shift held (e.g. a Shift+middle drag).
            Screen.holdShift(true);
            try {
                run(line.strip().substring(6));
            } finally {
                Screen.holdShift(false);
            }
        } else if (words[0].equals("setblock")) {
            setblock(words);
        } else if (words[0].equals("look")) {
            look();
        } else if (words[0].equals("key")) {
            key(words[1]);
        } else if (mc.f_91080_ == null && List.of("click", "drag", "scroll", "type", "drop").contains(words[0])) {
            System.out.println("[host] no screen is open");
        } else if (words[0].equals("click")) {
            click(words);
        } else if (words[0].equals("drag")) {
            drag(words);
        } else if (words[0].equals("scroll")) {
            moveMouse(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            mc.f_91080_.m_6050_(mouseX, mouseY, Double.parseDouble(words[3]));
        } else if (words[0].equals("type")) {
            for (char c : line.substring(Math.min(5, line.length())).toCharArray()) {
                mc.f_91080_.m_5534_(c, 0);
            }
        } else if (words[0].equals("drop")) {
            mc.f_91080_.m_7400_(Stream.of(words).skip(1).map(path -> Paths.get(path).toAbsolutePath()).toList());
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
        mc.f_91073_ = new ClientLevel();
        mc.f_91074_ = new LocalPlayer();
        mc.f_91074_.m_6034_(0, 64, 0);
        serverPlayer = new ServerPlayer();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        mc.m_91152_(null);
        System.out.println("[host] world loaded");
    }

    /** setblock X Y Z ID: places the block; an unknown id of another namespace is registered as that mod's block. */
    private static void setblock(String[] words) {
        if (mc.f_91073_ == null) {
            System.out.println("[host] no world: run play first");
            return;
        }
        ResourceLocation id = new ResourceLocation(words[4]);
        Block block = BuiltInRegistries.f_256975_.get(id);
        if (block == null && id.m_135827_().equals("minecraft")) {
            System.out.println("[host] unknown block: " + id);
            return;
        }
        if (block == null) {
            block = BuiltInRegistries.f_256975_.register(id, new Block());
        }
        BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
        mc.f_91073_.m_7731_(pos, block.m_49966_(), 3);
        System.out.println("[host] " + id + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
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

    /** Prints the open screen: class and title, the widgets drawn by number, then the text drawn by position. */
    private static void look() {
        if (mc.f_91080_ == null && mc.f_91073_ != null) {
            System.out.println("== HUD");
            renderWorld().texts().stream()
                    .sorted(Comparator.comparingInt(GuiGraphics.Text::y).thenComparingInt(GuiGraphics.Text::x))
                    .forEach(text -> System.out.println("@" + text.x() + "," + text.y() + " " + text.text()));
            return;
        }
        if (mc.f_91080_ == null) {
            System.out.println("[host] no screen is open");
            return;
        }
        GuiGraphics frame = frame();
        System.out.println("== " + mc.f_91080_.getClass().getSimpleName() + " \"" + mc.f_91080_.f_96539_.getString() + "\"");
        List<AbstractWidget> widgets = frame.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            System.out.println("[" + i + "] " + describe(widgets.get(i)));
        }
        frame.texts().stream()
                .sorted(Comparator.comparingInt(GuiGraphics.Text::y).thenComparingInt(GuiGraphics.Text::x))
                .forEach(text -> System.out.println("@" + text.x() + "," + text.y() + " " + text.text()));
    }

    /** A widget as look prints it: its class, label (EditBox: value; Checkbox: [x] or [ ] and label), box and flags. */
    private static String describe(AbstractWidget widget) {
        Class<?> type = widget.getClass();
        while (type.getSimpleName().isEmpty()) {
            type = type.getSuperclass();
        }
        String shown = widget instanceof EditBox box ? "\"" + box.m_94155_() + "\""
                : (widget instanceof Checkbox box ? (box.m_93840_() ? "[x] " : "[ ] ") : "")
                + "\"" + widget.m_6035_().getString() + "\"";
        return type.getSimpleName() + " " + shown + " " + widget.m_252754_() + "," + widget.m_252907_() + " "
                + widget.m_5711_() + "×" + widget.m_93694_() + (widget.f_93623_ ? "" : " inactive")
                + (widget.f_93624_ ? "" : " hidden") + (widget.m_93696_() ? " focused" : "");
    }

    /** Draws the open screen (again if drawing it opened another one) and returns what was drawn. */
    protected static GuiGraphics frame() {
        GuiGraphics graphics = new GuiGraphics();
        for (int i = 0; i < 10 && mc.f_91080_ != null; i++) {
            Screen drawn = mc.f_91080_;
            graphics = new GuiGraphics();
            drawn.m_88315_(graphics, (int) mouseX, (int) mouseY, 0);
            if (mc.f_91080_ == drawn) {
                break;
            }
        }
        return graphics;
    }

    /** The mouse moves there and a frame is drawn, as the game draws frames while it travels (hover states follow). */
    private static void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
        mc.f_91067_.moveTo(x * mc.m_91268_().m_85443_() / mc.m_91268_().m_85445_(),
                y * mc.m_91268_().m_85444_() / mc.m_91268_().m_85446_());
        frame();
    }

    /** click N or click X Y, with left, right or middle after: a press and a release at the centre of widget N or at X Y. */
    private static void click(String[] words) {
        boolean named = BUTTONS.contains(words[words.length - 1]);
        int button = named ? BUTTONS.indexOf(words[words.length - 1]) : 0;
        if (words.length - (named ? 1 : 0) == 2) {
            List<AbstractWidget> widgets = frame().widgets();
            int n = Integer.parseInt(words[1]);
            if (n >= widgets.size()) {
                System.out.println("[host] no widget " + n);
                return;
            }
            AbstractWidget widget = widgets.get(n);
            moveMouse(widget.m_252754_() + widget.m_5711_() / 2, widget.m_252907_() + widget.m_93694_() / 2);
        } else {
            moveMouse(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
        }
        mc.f_91080_.m_6375_(mouseX, mouseY, button);
        if (mc.f_91080_ != null) {
            mc.f_91080_.m_6348_(mouseX, mouseY, button);
        }
    }

    /** drag X1 Y1 X2 Y2 [left|right|middle]: press at 1, move to 2, release. */
    private static void drag(String[] words) {
        int button = words.length > 5 ? BUTTONS.indexOf(words[5]) : 0;
        moveMouse(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
        mc.f_91080_.m_6375_(mouseX, mouseY, button);
        double fromX = mouseX;
        double fromY = mouseY;
        moveMouse(Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        if (mc.f_91080_ != null) {
            mc.f_91080_.m_7979_(mouseX, mouseY, button, mouseX - fromX, mouseY - fromY);
        }
        if (mc.f_91080_ != null) {
            mc.f_91080_.m_6348_(mouseX, mouseY, button);
        }
    }

    /** A key pressed: on the open screen, or with none, to the key mappings. */
    private static void key(String name) {
        Integer code = KEYS.get(name.toLowerCase(Locale.ROOT));
        if (code == null && name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) {
            code = (int) Character.toUpperCase(name.charAt(0));
        }
        if (code == null) {
            System.out.println("[host] unknown key: " + name);
        } else if (mc.f_91080_ != null) {
            mc.f_91080_.m_7933_(code, 0, 0);
        } else {
            for (KeyMapping mapping : mc.keyMappings) {
                mapping.press(code);
            }
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code, 0, 1, 0));
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code, 0, 0, 0));
        }
    }

    /** tp X Y Z [YAW PITCH]: moves the player (feet at X Y Z) and turns it. */
    private static void tp(String[] words) {
        if (mc.f_91074_ == null) {
            System.out.println("[host] no world: run play first");
            return;
        }
        mc.f_91074_.m_6034_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
        if (words.length > 5) {
            mc.f_91074_.m_146922_(Float.parseFloat(words[4]));
            mc.f_91074_.m_146926_(Float.parseFloat(words[5]));
        }
        System.out.println("[host] player at " + mc.f_91074_.m_20185_() + " " + mc.f_91074_.m_20186_() + " "
                + mc.f_91074_.m_20189_() + ", yaw " + mc.f_91074_.m_146908_() + " pitch " + mc.f_91074_.m_146909_());
    }

    /** mouse left|right|middle: an in-game click, the press then the release of InputEvent.MouseButton.Pre. */
    private static void mouse(String name) {
        if (mc.f_91074_ == null) {
            System.out.println("[host] no world: run play first");
        } else if (mc.f_91080_ != null) {
            System.out.println("[host] a screen is open: use click");
        } else if (!BUTTONS.contains(name)) {
            System.out.println("[host] unknown button: " + name);
        } else {
            MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(BUTTONS.indexOf(name), 1, 0));
            MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(BUTTONS.indexOf(name), 0, 0));
        }
    }

    /**
     * In a world, one frame's in-world stage (the camera at the player's eye) and HUD: each vanilla
     * overlay is offered to RenderGuiOverlayEvent.Pre, then RenderGuiEvent.Post; returns what it drew.
     */
    protected static GuiGraphics renderWorld() {
        GuiGraphics graphics = new GuiGraphics();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return graphics;
        }
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                new PoseStack(), new Camera(mc.f_91074_.m_20299_(1.0F))));
        for (String overlay : OVERLAYS) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(graphics, new NamedGuiOverlay(new ResourceLocation(overlay))));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, 1.0F));
        return graphics;
    }

    /** One client tick (the open screen ticks too), then a frame of the open screen. */
    protected static void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        mc.runTasks();
        if (mc.f_91080_ != null) {
            mc.f_91080_.m_86600_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        renderWorld();
        frame();
    }

    /**
     * Ticks until background work and the main-thread queue are done (30 s at the most). A task
     * still waiting for a worker does not count in isQuiescent, so queued submissions are asked too.
     */
    protected static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        tick();
        while ((!ForkJoinPool.commonPool().isQuiescent() || ForkJoinPool.commonPool().hasQueuedSubmissions()
                || mc.hasTasks()) && System.currentTimeMillis() < end) {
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
