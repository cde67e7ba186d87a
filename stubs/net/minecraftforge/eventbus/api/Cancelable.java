// Stand-in for Forge's Cancelable marker (host API, not rebuilt).
package net.minecraftforge.eventbus.api;

public abstract class Cancelable extends Event {
    @Override
    public boolean isCancelable() {
        return true;
    }
}
