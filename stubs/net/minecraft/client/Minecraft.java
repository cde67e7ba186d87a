// Stand-in for Minecraft's Minecraft (host API, not rebuilt): the client singleton, with the game
// folder, the player, the open screen and the main-thread task queue.
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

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
    /** screen */
    public Screen f_91080_;
    /** gui */
    public final Gui f_91065_ = new Gui();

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
