// Stand-in for Forge's NamedGuiOverlay (host API, not rebuilt): a HUD overlay's id.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) {
}
