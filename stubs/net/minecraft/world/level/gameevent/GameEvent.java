// Stand-in for Minecraft's GameEvent (host API, not rebuilt): a type SimuPack only names.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public record Context() {
    }
}
