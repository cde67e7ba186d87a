// Stand-in for Minecraft's Minecraft (host API, not rebuilt): the client singleton, with the game
// folder, the player, the open screen and the main-thread task queue.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class Minecraft implements Executor {
    private static Minecraft instance;

    /** gameDirectory */
    public final File f_91069_;
    /** player */
    public LocalPlayer f_91074_;
    /** level: set by play */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    /** gui */
    public final Gui f_91065_ = new Gui();
    /** font */
    public final Font f_91062_ = new Font();
    /** mouseHandler */
    public final MouseHandler f_91067_ = new MouseHandler();
    private final Window window = new Window();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final TextureManager textureManager = new TextureManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    /** The key mappings registered through RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread mainThread;

    public Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        this.mainThread = Thread.currentThread();
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** setScreen: inits the new screen at the window's GUI size; null is the title screen while no world is loaded. */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91074_ == null) {
            screen = new TitleScreen();
        }
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(opening)) {
                return;
            }
            screen = opening.getNewScreen();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** getItemRenderer */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getBlockEntityRenderDispatcher */
    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** Queues the task for the main thread, which runs it on its next tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /** Runs the queued tasks; returns whether there were any. */
    public boolean runTasks() {
        boolean any = false;
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
            any = true;
        }
        return any;
    }

    public boolean hasTasks() {
        return !tasks.isEmpty();
    }
}
