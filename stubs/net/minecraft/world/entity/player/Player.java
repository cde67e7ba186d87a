// Stand-in for Minecraft's Player (host API, not rebuilt): only what SimuPack calls.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    /** displayClientMessage */
    public abstract void m_5661_(Component message, boolean actionBar);
}
