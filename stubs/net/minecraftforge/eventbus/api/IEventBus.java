// Stand-in for Forge's IEventBus (host API, not rebuilt): only what SimuPack calls, plus post.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An object: its @SubscribeEvent instance methods; a Class: its static ones. */
    void register(Object target);

    void unregister(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    /** Returns true when a listener canceled the event. */
    boolean post(Event event);
}
