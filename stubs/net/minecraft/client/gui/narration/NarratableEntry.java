// Stand-in for Minecraft's NarratableEntry (host API, not rebuilt): a marker; the host narrates nothing.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
