// Stand-in for Minecraft's Screen (host API, not rebuilt): only what SimuPack calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public abstract class Screen {
    /** title */
    public final Component f_96539_;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }
}
