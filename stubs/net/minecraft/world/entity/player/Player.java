// Stand-in for Minecraft's Player (host API, not rebuilt): only what SimuPack calls.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    private final Abilities abilities = new Abilities();

    protected Player() {
        this.eyeHeight = 1.62F;
    }

    /** displayClientMessage */
    public abstract void m_5661_(Component message, boolean actionBar);

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** onUpdateAbilities: the client would tell the server; nothing to do here. */
    public void m_6885_() {
    }
}
