// Stand-in for Minecraft's Abilities (host API, not rebuilt): only what SimuPack calls.
package net.minecraft.world.entity.player;

public class Abilities {
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean f_35936_;
}
