// Stand-in for Forge's IKeyConflictContext (host API, not rebuilt).
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();
}
